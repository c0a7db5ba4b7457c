/*
 * Drives the app once under Robolectric and prints what a user would see, instead of asserting
 * anything. It places one widget of each provider, starts the service the widgets asked for and
 * sends a battery broadcast. It then reads back the widget views and the notifications, opens the
 * design screen through a tap on the big widget, shows the volume screen, and opens the web screen
 * when a url property is given. Each step reads state left by the one before, so the order
 * matters.
 */
package org.garvivo.android.pesonewbattery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.garvivo.android.pesonewbattery.activity.VolumeActivity;
import org.garvivo.android.pesonewbattery.activity.WebActivity;
import org.garvivo.android.pesonewbattery.activity.WidgetDesginActivity;
import org.garvivo.android.pesonewbattery.provider.BatteryWidgetProvider1_1;
import org.garvivo.android.pesonewbattery.provider.BatteryWidgetProvider2_2;
import org.garvivo.android.pesonewbattery.service.MainService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Not a test: starts the app under Robolectric and does the phone's part.
 * mvn -q test -Dtest=Start [-Dlevel=NN] [-Durl=URL -Dtitle=TITLE]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private Application app;

    /**
     * Turns an image's drawable back into its resource entry name, using the shadow's record of
     * which resource the drawable was built from.
     */
    private String drawableName(ImageView image) {
        return app.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void run() {
        app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
        // Creating each widget runs its provider's onUpdate, which draws the widget and queues the
        // MainService start picked up below.
        int bigId = home.createWidget(BatteryWidgetProvider1_1.class, R.layout.widget_battery);
        int smallId = home.createWidget(BatteryWidgetProvider2_2.class, R.layout.widget_battery);

        // The widgets asked for MainService: the phone starts it, then the battery reports.
        Robolectric.buildService(MainService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The level comes from the level system property, 80 if unset, over a scale of 100, so it
        // shows directly as the percent. With no status extra, the battery reads as not charging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, Integer.getInteger("level", 80))
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Broadcast delivery is queued on the main looper; idling it runs the receivers before the
        // views are read.
        shadowOf(Looper.getMainLooper()).idle();

        for (int id : new int[]{bigId, smallId}) {
            View widget = home.getViewFor(id);
            System.out.println("widget " + (id == bigId ? "big" : "small") + ": "
                    + ((TextView) widget.findViewById(R.id.TextLevel)).getText() + " on "
                    + drawableName((ImageView) widget.findViewById(R.id.ImageWidget)));
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
            // When the battery is not charging there is no text line, so only the title is
            // printed.
            System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + (text == null ? "" : ", " + text));
        }

        // A tap on the big widget opens its design screen.
        home.getViewFor(bigId).findViewById(R.id.ImageWidget).performClick();
        // The click fires the widget's PendingIntent, which Robolectric records as a started
        // activity carrying the widget id and the is_big extra.
        Intent tap = shadowOf(app).getNextStartedActivity();
        WidgetDesginActivity design = Robolectric.buildActivity(WidgetDesginActivity.class, tap).setup().get();
        int locked = 0;
        String highlighted = "none";
        // View names are padded to two digits, so i = 1 looks up LayoutWidgetItem01.
        for (int i = 1; i <= 78; i++) {
            String number = String.format("%02d", i);
            ViewGroup item = design.findViewById(app.getResources().getIdentifier("LayoutWidgetItem" + number, "id", app.getPackageName()));
            // A design that is still locked shows img_wgt_key as its first child.
            if (drawableName((ImageView) item.getChildAt(0)).equals("img_wgt_key")) {
                locked++;
            }
            // The current design is marked by the img_focus background. If no item has it, "none"
            // is printed.
            if (app.getResources().getResourceEntryName(shadowOf(item.getBackground()).getCreatedFromResId()).equals("img_focus")) {
                highlighted = number;
            }
        }
        System.out.println("design screen for widget " + tap.getIntExtra("appWidgetId", 0) + " (big "
                + tap.getBooleanExtra("is_big", false) + "): " + locked + " of 78 locked, highlighted " + highlighted);

        // Built with no extras; the text of each stream is printed as the screen shows it.
        VolumeActivity volume = Robolectric.buildActivity(VolumeActivity.class).setup().get();
        for (String stream : new String[]{"Ring", "Notification", "Music", "Call", "Alarm"}) {
            TextView text = volume.findViewById(app.getResources().getIdentifier("TextVolume" + stream, "id", app.getPackageName()));
            System.out.println("volume " + stream + ": " + text.getText());
        }
        RadioGroup ringer = volume.findViewById(R.id.RadioGroup);
        // The label of the checked radio button names the ringer mode.
        System.out.println("ringer mode: " + ((TextView) volume.findViewById(ringer.getCheckedRadioButtonId())).getText());

        // The web screen opens only when -Durl is given. Without -Dtitle, a null title is passed
        // as the extra.
        if (System.getProperty("url") != null) {
            Intent page = new Intent(app, WebActivity.class).putExtra("extra_url", System.getProperty("url"))
                    .putExtra("extra_url_title", System.getProperty("title"));
            WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
            System.out.println("web page: " + ((TextView) web.findViewById(R.id.TextTitle)).getText() + " at "
                    + shadowOf((android.webkit.WebView) web.findViewById(R.id.WebContent)).getLastLoadedUrl());
        }
    }
}
