package widget;

/**
 * The design chosen for each widget id; a widget with nothing saved has design 0.
 */
public class WidgetManager {
    static private WidgetManager inst = new WidgetManager();

    static public WidgetManager get() {
        return inst;
    }

    public void saveItem(int widgetId, int item) {
        // One key per widget id. Widget 7, for example, stores its design under
        // pref_widget_item_7.
        AppPrefs.getInstance().putInt("pref_widget_item_" + widgetId, item);
    }

    public int getSavedItem(int widgetId) {
        // 0 is also what a widget with no saved design reads.
        return AppPrefs.getInstance().getInt("pref_widget_item_" + widgetId, 0);
    }
}
