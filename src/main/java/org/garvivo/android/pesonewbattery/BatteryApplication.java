package org.garvivo.android.pesonewbattery;

import android.app.Application;

import widget.AppPrefs;
import widget.WidgetItemStore;

/**
 * The app's start: the preferences get their context and the design store is loaded.
 */
public class BatteryApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // AppPrefs.getInstance returns null until this runs, so it must come before anything reads
        // preferences.
        AppPrefs.init(this);
        WidgetItemStore.getInstance().loadItems();
    }
}
