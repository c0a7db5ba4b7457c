/*
 * Wraps one private SharedPreferences file in a static holder that the application fills at start.
 * getInstance returns null until init has run, so any get or put before then throws.
 */
package widget;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences: design unlocks and the design chosen for each widget.
 */
public class AppPrefs {
    static private AppPrefs inst;
    private final SharedPreferences prefs;

    private AppPrefs(Context context) {
        prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Called once by the application at start.
     */
    static public void init(Context context) {
        inst = new AppPrefs(context);
    }

    static public AppPrefs getInstance() {
        return inst;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply writes to disk in the background, but the new value is visible to the next get at
        // once.
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
