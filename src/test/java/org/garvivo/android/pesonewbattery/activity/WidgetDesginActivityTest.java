/*
 * Exercises the design picker for one widget. The screen is opened with the widget id and the
 * is_big flag, and it highlights the chosen item with img_focus. A tap on an unlocked item saves
 * it through WidgetManager and broadcasts PREF_CHANGED to the matching provider. A locked item, or
 * a screen opened without a widget id, shows a dialog instead and saves nothing.
 */
package org.garvivo.android.pesonewbattery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import org.garvivo.android.pesonewbattery.R;
import org.garvivo.android.pesonewbattery.provider.BatteryWidgetProvider1_1;
import org.garvivo.android.pesonewbattery.provider.BatteryWidgetProvider2_2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import widget.WidgetItemStore;
import widget.WidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetDesginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<WidgetDesginActivity> open(int widgetId, boolean isBig) {
        // The "appWidgetId" key is the value of AppWidgetManager.EXTRA_APPWIDGET_ID, the same
        // extra the widget's tap sets.
        Intent intent = new Intent(app, WidgetDesginActivity.class).putExtra("appWidgetId", widgetId).putExtra("is_big", isBig);
        return Robolectric.buildActivity(WidgetDesginActivity.class, intent).setup();
    }

    private ViewGroup item(WidgetDesginActivity activity, int index) {
        // View names start at 01, so index 0 is LayoutWidgetItem01.
        String name = String.format("LayoutWidgetItem%02d", index + 1);
        return activity.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
    }

    private int background(WidgetDesginActivity activity, int index) {
        // Returns the resource the item's background was built from, so it can be compared with
        // R.drawable ids.
        return shadowOf(item(activity, index).getBackground()).getCreatedFromResId();
    }

    private int image(WidgetDesginActivity activity, int index) {
        return shadowOf(((ImageView) item(activity, index).getChildAt(0)).getDrawable()).getCreatedFromResId();
    }

    private Button tapAndGetDialogButton(WidgetDesginActivity activity, int index) {
        item(activity, index).performClick();
        // Both the locked dialog and the error dialog have a ButtonBack; its label tells them
        // apart.
        return ShadowDialog.getLatestDialog().findViewById(R.id.ButtonBack);
    }

    @Test
    public void tappingAnUnlockedDesignHighlightsSavesItAndTellsTheWidgetsProvider() {
        Class<?>[] providers = {BatteryWidgetProvider1_1.class, BatteryWidgetProvider2_2.class};
        // Widget 7 opens as big and widget 8 as small. Their broadcasts are expected to go to
        // BatteryWidgetProvider1_1 and BatteryWidgetProvider2_2 respectively.
        for (int widgetId = 7; widgetId <= 8; widgetId++) {
            WidgetDesginActivity activity = open(widgetId, widgetId == 7).get();
            // Nothing is saved yet, so design 0 is the one highlighted.
            assertEquals(R.drawable.img_focus, background(activity, 0));
            item(activity, 1).performClick();
            assertEquals(R.drawable.img_focus, background(activity, 1));
            assertEquals(R.drawable.dummy, background(activity, 0));
            assertEquals(1, WidgetManager.get().getSavedItem(widgetId));

            // Broadcasts build up across both passes of the loop, so widget 7's is at index 0 and
            // widget 8's at index 1.
            Intent sent = shadowOf(app).getBroadcastIntents().get(widgetId - 7);
            assertEquals("org.garvivo.android.pesonewbattery.action.PREF_CHANGED", sent.getAction());
            assertEquals(providers[widgetId - 7].getName(), sent.getComponent().getClassName());
            assertEquals(widgetId, sent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

            // A fresh screen for the same widget highlights item 1, so the choice is read back
            // from preferences. Passing false for is_big does not change which item is
            // highlighted.
            assertEquals(R.drawable.img_focus, background(open(widgetId, false).get(), 1));
        }
    }

    @Test
    public void aLockedDesignOpensTheCannotSelectDialogAndSavesNothing() {
        WidgetDesginActivity activity = open(7, true).get();
        // Item 2 starts locked, which shows as the key image.
        assertEquals(R.drawable.img_wgt_key, image(activity, 2));
        Button back = tapAndGetDialogButton(activity, 2);
        assertEquals(app.getString(R.string.button_cannot_select), back.getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Pressing the button closes the dialog. The item keeps the dummy background and widget 7
        // still has design 0.
        back.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, WidgetManager.get().getSavedItem(7));
        assertEquals(R.drawable.dummy, background(activity, 2));
    }

    @Test
    public void withNoWidgetIdTheErrorDialogOpensAndNothingIsSaved() {
        // With no appWidgetId extra, even item 1, which the first test saves as unlocked, opens
        // the error dialog and sends no broadcast.
        WidgetDesginActivity activity = Robolectric.buildActivity(WidgetDesginActivity.class).setup().get();
        Button back = tapAndGetDialogButton(activity, 1);
        assertEquals(app.getString(R.string.button_design_error), back.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, WidgetManager.get().getSavedItem(0));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void aDesignUnlockedWhilePausedShowsItsImageAfterResume() {
        ActivityController<WidgetDesginActivity> controller = open(7, true);
        // Item 5 starts locked and is unlocked while the screen is paused. Resuming redraws the
        // grid, so the item's own image replaces the key.
        assertEquals(R.drawable.img_wgt_key, image(controller.get(), 5));
        controller.pause();
        WidgetItemStore.getInstance().enableItem(5);
        controller.resume();
        assertEquals(R.drawable.img_wgt_f_4, image(controller.get(), 5));
    }
}
