/*
 * Keeps a battery display current while the service runs. On creation it stores itself in a static
 * field, resets the first-update flag and registers a receiver for battery-changed broadcasts.
 * Each broadcast goes to BatteryNotifier, and the widget and notification are refreshed on the
 * first one and whenever updateBatteryState returns true. On destruction it unregisters the
 * receiver, calls ServiceHelper.release and clears the static field.
 */
package org.garvivo.android.pesonewbattery.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import org.garvivo.android.pesonewbattery.BatteryNotifier;
import org.garvivo.android.pesonewbattery.ServiceHelper;

public class MainService extends Service {
    private static MainService instance = null;
    /**
     * Reset in onCreate, so the first broadcast after each creation forces a refresh whatever
     * updateBatteryState returns.
     */
    private static boolean initialized = false;

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // 充電状態の更新
                if (!initialized) {
                    initialized = true;
                    // 初回は必ず通知を更新する
                    BatteryNotifier.updateBatteryState(intent);
                } else {
                    if (!BatteryNotifier.updateBatteryState(intent)) {
                        // 前回と同じ値なら更新しない
                        return;
                    }
                }
                BatteryNotifier.updateWidget(context);
                BatteryNotifier.updateNotification(context);
            }
        }
    };


    public MainService() {
    }

    public static MainService getInstance() {
        return instance;
    }


    private void registerBatteryReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // Battery-changed is a sticky broadcast, so registering normally delivers the current
        // state at once.
        registerReceiver(batteryReceiver, intentFilter);
    }

    private void unregisterBatteryReceiver() {
        unregisterReceiver(batteryReceiver);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initialized = false;
        instance = this;

        registerBatteryReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterBatteryReceiver();
        ServiceHelper.release(getApplicationContext(), this);
        // Cleared last, so getInstance returns null once teardown has run.
        instance = null;
    }
}
