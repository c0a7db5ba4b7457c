/*
 * Places a widget of each provider and follows it from the first draw and the service start,
 * through a tap into the design screen, to a redrawn widget. Design 0 draws img_wgt_a_4 and design
 * 1 draws img_wgt_b_4.
 */
package org.garvivo.android.pesonewbattery.provider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import org.garvivo.android.pesonewbattery.R;
import org.garvivo.android.pesonewbattery.activity.WidgetDesginActivity;
import org.garvivo.android.pesonewbattery.service.MainService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class BatteryWidgetProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));

    private int design(int widgetId) {
        ImageView image = home.getViewFor(widgetId).findViewById(R.id.ImageWidget);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void placingAWidgetDrawsItStartsTheServiceAndItsTapPicksItsNewDesign() {
        for (Class<? extends BatteryWidgetProvider1_1> provider : List.of(BatteryWidgetProvider1_1.class, BatteryWidgetProvider2_2.class)) {
            // createWidget runs the provider's onUpdate, which draws the widget and queues the
            // MainService start checked below.
            int widgetId = home.createWidget(provider, R.layout.widget_battery);
            assertEquals(R.drawable.img_wgt_a_4, design(widgetId));
            assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

            View image = home.getViewFor(widgetId).findViewById(R.id.ImageWidget);
            // The click fires the PendingIntent set by BatteryNotifier. Its extras tell the design
            // screen which widget it is and whether it is the big one.
            image.performClick();
            Intent tap = shadowOf(app).getNextStartedActivity();
            assertEquals(WidgetDesginActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals(widgetId, tap.getIntExtra("appWidgetId", 0));
            assertEquals(provider == BatteryWidgetProvider1_1.class, tap.getBooleanExtra("is_big", false));

            WidgetDesginActivity activity = Robolectric.buildActivity(WidgetDesginActivity.class, tap).setup().get();
            // Choosing item 02, design index 1, sends PREF_CHANGED to the provider. Idling the
            // main looper delivers it, so the widget is redrawn with the new image.
            activity.findViewById(R.id.LayoutWidgetItem02).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(R.drawable.img_wgt_b_4, design(widgetId));
        }
    }
}
