/*
 * Lets the user pick one of 78 items as the design of a single home-screen widget. onCreate reads
 * the widget id and a size flag from the launching intent and loads the saved choice from
 * WidgetManager, then setupItems binds each grid cell and its image by index through two parallel
 * id arrays. refreshItems runs on each resume and shows either an item's image or img_wgt_key,
 * depending on WidgetItemStore. A tap goes through selectItem, which refuses disabled items and an
 * invalid widget id with a dialog; otherwise it moves the highlight, saves the index and
 * broadcasts the change to the matching widget provider.
 */
package org.garvivo.android.pesonewbattery.activity;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import base.BaseActivity;

import dialog.DesignDialog;

import org.garvivo.android.pesonewbattery.R;
import org.garvivo.android.pesonewbattery.ad.AdHelper;
import org.garvivo.android.pesonewbattery.provider.BatteryWidgetProvider1_1;
import org.garvivo.android.pesonewbattery.provider.BatteryWidgetProvider2_2;

import widget.WidgetItemStore;
import widget.WidgetManager;

public class WidgetDesginActivity extends BaseActivity {
    /**
     * Supplies per-index enabled state and image resources; it is assigned in onCreate and read by
     * selectItem and refreshItems.
     */
    private WidgetItemStore designHelper;
    /**
     * Stays INVALID_APPWIDGET_ID when the intent lacks the extra; in that case selection is
     * refused and no highlight is drawn.
     */
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Index of the current design in the id arrays, loaded from WidgetManager in onCreate.
     */
    private int selectedItem = 0;
    /**
     * Decides which provider class receives the change broadcast.
     */
    private boolean isBigWidget = false;
    /**
     * Index i of this array and of widgetImageIds describe the same cell, and that index is the
     * value saved as the design, so both arrays must keep the same length and order.
     */
    private static final int widgetItemIds[] = new int[]{
            R.id.LayoutWidgetItem01,
            R.id.LayoutWidgetItem02,
            R.id.LayoutWidgetItem03,
            R.id.LayoutWidgetItem04,
            R.id.LayoutWidgetItem05,
            R.id.LayoutWidgetItem06,
            R.id.LayoutWidgetItem07,
            R.id.LayoutWidgetItem08,
            R.id.LayoutWidgetItem09,
            R.id.LayoutWidgetItem10,
            R.id.LayoutWidgetItem11,
            R.id.LayoutWidgetItem12,
            R.id.LayoutWidgetItem13,
            R.id.LayoutWidgetItem14,
            R.id.LayoutWidgetItem15,
            R.id.LayoutWidgetItem16,
            R.id.LayoutWidgetItem17,
            R.id.LayoutWidgetItem18,
            R.id.LayoutWidgetItem19,
            R.id.LayoutWidgetItem20,
            R.id.LayoutWidgetItem21,
            R.id.LayoutWidgetItem22,
            R.id.LayoutWidgetItem23,
            R.id.LayoutWidgetItem24,
            R.id.LayoutWidgetItem25,
            R.id.LayoutWidgetItem26,
            R.id.LayoutWidgetItem27,
            R.id.LayoutWidgetItem28,
            R.id.LayoutWidgetItem29,
            R.id.LayoutWidgetItem30,
            R.id.LayoutWidgetItem31,
            R.id.LayoutWidgetItem32,
            R.id.LayoutWidgetItem33,
            R.id.LayoutWidgetItem34,
            R.id.LayoutWidgetItem35,
            R.id.LayoutWidgetItem36,
            R.id.LayoutWidgetItem37,
            R.id.LayoutWidgetItem38,
            R.id.LayoutWidgetItem39,
            R.id.LayoutWidgetItem40,
            R.id.LayoutWidgetItem41,
            R.id.LayoutWidgetItem42,
            R.id.LayoutWidgetItem43,
            R.id.LayoutWidgetItem44,
            R.id.LayoutWidgetItem45,
            R.id.LayoutWidgetItem46,
            R.id.LayoutWidgetItem47,
            R.id.LayoutWidgetItem48,
            R.id.LayoutWidgetItem49,
            R.id.LayoutWidgetItem50,
            R.id.LayoutWidgetItem51,
            R.id.LayoutWidgetItem52,
            R.id.LayoutWidgetItem53,
            R.id.LayoutWidgetItem54,
            R.id.LayoutWidgetItem55,
            R.id.LayoutWidgetItem56,
            R.id.LayoutWidgetItem57,
            R.id.LayoutWidgetItem58,
            R.id.LayoutWidgetItem59,
            R.id.LayoutWidgetItem60,
            R.id.LayoutWidgetItem61,
            R.id.LayoutWidgetItem62,
            R.id.LayoutWidgetItem63,
            R.id.LayoutWidgetItem64,
            R.id.LayoutWidgetItem65,
            R.id.LayoutWidgetItem66,
            R.id.LayoutWidgetItem67,
            R.id.LayoutWidgetItem68,
            R.id.LayoutWidgetItem69,
            R.id.LayoutWidgetItem70,
            R.id.LayoutWidgetItem71,
            R.id.LayoutWidgetItem72,
            R.id.LayoutWidgetItem73,
            R.id.LayoutWidgetItem74,
            R.id.LayoutWidgetItem75,
            R.id.LayoutWidgetItem76,
            R.id.LayoutWidgetItem77,
            R.id.LayoutWidgetItem78
    };

    private static final int widgetImageIds[] = new int[]{
            R.id.ImageWidgetItem01,
            R.id.ImageWidgetItem02,
            R.id.ImageWidgetItem03,
            R.id.ImageWidgetItem04,
            R.id.ImageWidgetItem05,
            R.id.ImageWidgetItem06,
            R.id.ImageWidgetItem07,
            R.id.ImageWidgetItem08,
            R.id.ImageWidgetItem09,
            R.id.ImageWidgetItem10,
            R.id.ImageWidgetItem11,
            R.id.ImageWidgetItem12,
            R.id.ImageWidgetItem13,
            R.id.ImageWidgetItem14,
            R.id.ImageWidgetItem15,
            R.id.ImageWidgetItem16,
            R.id.ImageWidgetItem17,
            R.id.ImageWidgetItem18,
            R.id.ImageWidgetItem19,
            R.id.ImageWidgetItem20,
            R.id.ImageWidgetItem21,
            R.id.ImageWidgetItem22,
            R.id.ImageWidgetItem23,
            R.id.ImageWidgetItem24,
            R.id.ImageWidgetItem25,
            R.id.ImageWidgetItem26,
            R.id.ImageWidgetItem27,
            R.id.ImageWidgetItem28,
            R.id.ImageWidgetItem29,
            R.id.ImageWidgetItem30,
            R.id.ImageWidgetItem31,
            R.id.ImageWidgetItem32,
            R.id.ImageWidgetItem33,
            R.id.ImageWidgetItem34,
            R.id.ImageWidgetItem35,
            R.id.ImageWidgetItem36,
            R.id.ImageWidgetItem37,
            R.id.ImageWidgetItem38,
            R.id.ImageWidgetItem39,
            R.id.ImageWidgetItem40,
            R.id.ImageWidgetItem41,
            R.id.ImageWidgetItem42,
            R.id.ImageWidgetItem43,
            R.id.ImageWidgetItem44,
            R.id.ImageWidgetItem45,
            R.id.ImageWidgetItem46,
            R.id.ImageWidgetItem47,
            R.id.ImageWidgetItem48,
            R.id.ImageWidgetItem49,
            R.id.ImageWidgetItem50,
            R.id.ImageWidgetItem51,
            R.id.ImageWidgetItem52,
            R.id.ImageWidgetItem53,
            R.id.ImageWidgetItem54,
            R.id.ImageWidgetItem55,
            R.id.ImageWidgetItem56,
            R.id.ImageWidgetItem57,
            R.id.ImageWidgetItem58,
            R.id.ImageWidgetItem59,
            R.id.ImageWidgetItem60,
            R.id.ImageWidgetItem61,
            R.id.ImageWidgetItem62,
            R.id.ImageWidgetItem63,
            R.id.ImageWidgetItem64,
            R.id.ImageWidgetItem65,
            R.id.ImageWidgetItem66,
            R.id.ImageWidgetItem67,
            R.id.ImageWidgetItem68,
            R.id.ImageWidgetItem69,
            R.id.ImageWidgetItem70,
            R.id.ImageWidgetItem71,
            R.id.ImageWidgetItem72,
            R.id.ImageWidgetItem73,
            R.id.ImageWidgetItem74,
            R.id.ImageWidgetItem75,
            R.id.ImageWidgetItem76,
            R.id.ImageWidgetItem77,
            R.id.ImageWidgetItem78
    };

    /**
     * Filled by setupItems and sized from widgetItemIds, which is another reason the two id arrays
     * must match in length.
     */
    private LinearLayout[] itemLayouts = new LinearLayout[widgetItemIds.length];
    private ImageView[] itemImages = new ImageView[widgetItemIds.length];

    /**
     * Resets every cell to the dummy background so that, after highlightItem, only the selected
     * cell stands out.
     */
    private void clearHighlights() {
        for (int i = 0; i < widgetItemIds.length; i++) {
            itemLayouts[i].setBackgroundResource(R.drawable.dummy);
        }
    }

    /**
     * Sends an explicit broadcast to one provider class, so only that receiver gets it:
     * BatteryWidgetProvider1_1 when isBigWidget is true and BatteryWidgetProvider2_2 otherwise.
     * The custom action and the widget id extra identify which widget's design changed.
     */
    private void notifyWidgetProvider() {
        Intent intent;
        if(isBigWidget) {
            intent = new Intent(this, BatteryWidgetProvider1_1.class);
        }else{
            intent = new Intent(this, BatteryWidgetProvider2_2.class);
        }
        intent.setAction("org.garvivo.android.pesonewbattery.action.PREF_CHANGED");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        sendBroadcast(intent);
    }

    /**
     * InflateParams is suppressed because the dialog layouts are inflated with a null parent and
     * are hosted by the dialog rather than by a parent view.
     */
    @SuppressLint("InflateParams")
    private void selectItem(int itemIndex) {
        //選択不可の場合はダイアログを表示して終了
        if(!designHelper.isEnabled(itemIndex)){
            // A new DesignDialog is built on every refused tap; its back button calls
            // showInterstitialAd and then cancels the dialog.
            LayoutInflater layoutInflater = LayoutInflater.from(WidgetDesginActivity.this);
            View confirmView = layoutInflater.inflate(R.layout.dialog_cannot_select_widet_item, null);
            final DesignDialog dialog = new DesignDialog(WidgetDesginActivity.this);
            dialog.setDialogView(confirmView);
            dialog.show();
            View buttonBack = confirmView.findViewById(R.id.ButtonBack);
            buttonBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //広告を表示
                    showInterstitialAd();

                    dialog.cancel();
                }
            });
            //選択関係処理は終了
            return;
        }

        //widgetIdが取得できてないときはエラー
        if(widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // The enabled check runs first, so a disabled item shows its own dialog even when the
            // widget id is also invalid.
            LayoutInflater layoutInflater = LayoutInflater.from(WidgetDesginActivity.this);
            View confirmView = layoutInflater.inflate(R.layout.dialog_widget_desgin_error, null);
            final DesignDialog dialog = new DesignDialog(WidgetDesginActivity.this);
            dialog.setDialogView(confirmView);
            dialog.show();
            View buttonBack = confirmView.findViewById(R.id.ButtonBack);
            buttonBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //広告を表示
                    showInterstitialAd();

                    dialog.cancel();
                }
            });
            //選択関係処理は終了
            return;
        }

        //既存の選択をクリア
        clearHighlights();
        //選択されたものをハイライト
        selectedItem = itemIndex;
        // The stored index is updated, highlighted and saved, and the broadcast is sent only after
        // the save call.
        highlightItem(selectedItem);
        //選択されたものを保存
        WidgetManager.get().saveItem(widgetId, selectedItem);
        //Widgetに更新を通知
        notifyWidgetProvider();
    }

    /**
     * Draws the focus background on one cell and leaves the other cells alone, so callers clear
     * first when moving the highlight. With an invalid widget id nothing is highlighted, which
     * matches selectItem refusing to save.
     */
    private void highlightItem(int itemIndex) {
        //widgetIdが取得できてない場合はスルー
        if( widgetId == AppWidgetManager.INVALID_APPWIDGET_ID ){ return;}
        itemLayouts[itemIndex].setBackgroundResource(R.drawable.img_focus);
    }

    private void setupItems() {
        // All the cell views below are looked up after this layout is set.
        this.setContentView(R.layout.activity_widget_design);

        //画像をタップしたらActivityを終わる
        View imageViewBack = findViewById(R.id.ImageBack);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        for(int i = 0 ; i < widgetItemIds.length ; i++){
            itemLayouts[i] = findViewById(widgetItemIds[i]);
            // The index is stored as the tag so one listener body serves every cell, and the click
            // reads it back as an Integer. showInterstitialAd runs before selectItem, so it
            // happens even when the selection is then refused.
            itemLayouts[i].setTag(i);
            itemLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //広告を表示
                    showInterstitialAd();

                    selectItem((Integer) view.getTag());
                }
            });

            // The image view is looked up inside its own cell layout, using the same index in the
            // parallel array.
            itemImages[i]   = itemLayouts[i].findViewById(widgetImageIds[i]);
        }

        // Shows the saved choice when the screen is built.
        highlightItem(selectedItem);
    }

    /**
     * Brings each item's image in line with the store; runs on every resume, the first included.
     */
    private void refreshItems() {
        for(int i = 0 ; i < widgetItemIds.length ; i++){
            // Because this runs from onResume, any change in the store's enabled state while the
            // activity was paused shows up when the user returns.
            if( designHelper.isEnabled(i) ) {
                itemImages[i].setImageResource(designHelper.getImageRes(i));
            }
            else{
                itemImages[i].setImageResource(R.drawable.img_wgt_key);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //widgetId
        Intent intent = this.getIntent();
        if (intent != null) {
            // The widget id and size come from the intent that opened this screen; without an
            // intent, widgetId stays INVALID_APPWIDGET_ID and isBigWidget stays false.
            widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            isBigWidget = intent.getBooleanExtra("is_big", false);
        }

        // Read after the intent so the lookup uses the real widget id; without one, it is asked
        // for INVALID_APPWIDGET_ID.
        selectedItem = WidgetManager.get().getSavedItem(widgetId);
        // designHelper must be set before onResume because refreshItems reads it; setupItems
        // itself does not use it.
        designHelper = WidgetItemStore.getInstance();

        setupItems();

        // An AdHelper bound to this activity is created and shown once for each creation of the
        // activity.
        new AdHelper(this).show();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshItems();
    }
}
