/*
 * Runs MainService with one small widget placed and feeds it battery broadcasts. It checks that
 * the widget text and the notification are redrawn only when the level or the charging state
 * changes. It also checks that destroying the service removes the notification and leaves no
 * receiver for battery broadcasts.
 */
package org.garvivo.android.pesonewbattery.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import org.garvivo.android.pesonewbattery.R;
import org.garvivo.android.pesonewbattery.provider.BatteryWidgetProvider2_2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import widget.WidgetManager;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));

    private void battery(int level, int status) {
        // Scale 200 halves the level, so 100 shows as 50% and 90 shows as 45%.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 200).putExtra(BatteryManager.EXTRA_STATUS, status));
        // Receivers run on the main looper; idling delivers the broadcast before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification() {
        return shadowOf(notifications).getAllNotifications().stream().findFirst().orElse(null);
    }

    @Test
    public void redrawsTheWidgetsAndTheNotificationOnlyWhenTheBatteryStateChanges() {
        int widgetId = home.createWidget(BatteryWidgetProvider2_2.class, R.layout.widget_battery);
        TextView level = home.getViewFor(widgetId).findViewById(R.id.TextLevel);
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class).create();

        battery(100, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals("50%", level.getText().toString());
        assertEquals("Battery 50%", notification().extras.getString(Notification.EXTRA_TITLE));

        // The design is changed and the notification cleared, then the same state is sent again.
        // No redraw follows, so no notification comes back and the widget keeps design 0's image.
        WidgetManager.get().saveItem(widgetId, 1);
        notifications.cancelAll();
        battery(100, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertNull(notification());
        assertEquals(R.drawable.img_wgt_a_4, shadowOf(((android.widget.ImageView) home.getViewFor(widgetId)
                .findViewById(R.id.ImageWidget)).getDrawable()).getCreatedFromResId());

        battery(90, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals("45%", level.getText().toString());
        assertEquals("Battery 45%", notification().extras.getString(Notification.EXTRA_TITLE));

        // Only the status changes, which alone counts as a change and adds the charging text.
        battery(90, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(app.getString(R.string.notification_charging), notification().extras.getString(Notification.EXTRA_TEXT));

        // Destroying the service drops its foreground notification and unregisters its battery
        // receiver.
        controller.destroy();
        assertNull(notification());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
    }
}
