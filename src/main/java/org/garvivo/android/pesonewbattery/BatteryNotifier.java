/*
 * Holds the latest battery level and charging flag in static fields and draws them in two places:
 * every placed widget of both providers, and MainService's foreground notification.
 * updateBatteryState takes a battery broadcast and returns whether it changed anything, so a
 * caller can skip redraws when nothing did. updateWidget and updateNotification only read the
 * stored fields, so they show whatever the last broadcast set. updateNotification needs
 * MainService.getInstance() to return the running service, because it calls startForeground on
 * that instance.
 */
package org.garvivo.android.pesonewbattery;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.widget.RemoteViews;

import org.garvivo.android.pesonewbattery.activity.WidgetDesginActivity;
import org.garvivo.android.pesonewbattery.provider.BatteryWidgetProvider1_1;
import org.garvivo.android.pesonewbattery.provider.BatteryWidgetProvider2_2;
import org.garvivo.android.pesonewbattery.service.MainService;

import widget.WidgetItemStore;
import widget.WidgetManager;

/**
 * Keeps the last battery state and draws it on the widgets and the service's notification.
 */
public class BatteryNotifier {
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "battery";

    /**
     * The fields start at 0% and not charging, so a first broadcast that reports exactly that
     * counts as no change.
     */
    private static int level = 0;
    private static boolean charging = false;

    /**
     * Keeps the level in percent and whether the battery is charging; true when either changed.
     */
    public static boolean updateBatteryState(Intent intent) {
        // Scales to percent with integer division. For example, level 90 over scale 200 gives 9000
        // / 200 = 45. A missing level reads 0 and a missing scale reads 100.
        int newLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Only BATTERY_STATUS_CHARGING counts as charging. Full, discharging or a missing status
        // (read as 0) all count as not charging.
        boolean newCharging = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0) == BatteryManager.BATTERY_STATUS_CHARGING;
        // Compares against the stored values before overwriting them. The fields are rewritten
        // even when nothing changed.
        boolean changed = newLevel != level || newCharging != charging;
        level = newLevel;
        charging = newCharging;
        return changed;
    }

    /**
     * Redraws every placed widget of both providers; the 1_1 widget is the big one.
     */
    public static void updateWidget(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        updateWidgets(context, manager, BatteryWidgetProvider1_1.class, true);
        updateWidgets(context, manager, BatteryWidgetProvider2_2.class, false);
    }

    private static void updateWidgets(Context context, AppWidgetManager manager, Class<?> provider, boolean isBig) {
        // Runs once per placed widget of this provider. With none placed, nothing is drawn.
        for (int widgetId : manager.getAppWidgetIds(new ComponentName(context, provider))) {
            // A fresh RemoteViews each pass, so the update replaces the widget's whole view with
            // the image, text and click set here.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_battery);
            // The design index comes from preferences; a widget with nothing saved gets design 0.
            int item = WidgetManager.get().getSavedItem(widgetId);
            views.setImageViewResource(R.id.ImageWidget, WidgetItemStore.getInstance().getImageRes(item));
            views.setTextViewText(R.id.TextLevel, level + "%");

            Intent intent = new Intent(context, WidgetDesginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            intent.putExtra("is_big", isBig);
            // Using widgetId as the request code keeps each widget's PendingIntent apart. With one
            // shared code, FLAG_UPDATE_CURRENT would overwrite the extras, and every widget would
            // open the design screen for the last id.
            views.setOnClickPendingIntent(R.id.ImageWidget, PendingIntent.getActivity(context, widgetId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            manager.updateAppWidget(widgetId, views);
        }
    }

    /**
     * Shows the battery level, and while charging says so, as the running service's foreground
     * notification.
     */
    public static void updateNotification(Context context) {
        Notification.Builder builder;
        // Notification channels exist from Android O on. The channel is created on every call, and
        // the platform keeps a single channel per id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.notification_level, level))
                .setOngoing(true);
        if (charging) {
            builder.setContentText(context.getString(R.string.notification_charging));
        }
        // Calling startForeground again with the same id replaces the notification already shown
        // instead of adding a second one.
        MainService.getInstance().startForeground(NOTIFICATION_ID, builder.build());
    }
}
