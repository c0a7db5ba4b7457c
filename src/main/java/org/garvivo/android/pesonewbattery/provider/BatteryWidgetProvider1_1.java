/*
 * Redraws all widgets through BatteryNotifier when the system asks for an update or when the
 * PREF_CHANGED broadcast arrives, and starts MainService on each update.
 */
package org.garvivo.android.pesonewbattery.provider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.garvivo.android.pesonewbattery.BatteryNotifier;
import org.garvivo.android.pesonewbattery.service.MainService;

/**
 * The big battery widget. Draws on update and on PREF_CHANGED, and keeps MainService running.
 */
public class BatteryWidgetProvider1_1 extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        BatteryNotifier.updateWidget(context);

        Intent intent = new Intent(context, MainService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O, starting a service from the background needs startForegroundService,
            // which obliges the service to call startForeground soon after.
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super handles the standard widget actions, which includes calling onUpdate, before the
        // custom action is checked.
        super.onReceive(context, intent);

        if ("org.garvivo.android.pesonewbattery.action.PREF_CHANGED".equals(intent.getAction())) {
            BatteryNotifier.updateWidget(context);
        }
    }
}
