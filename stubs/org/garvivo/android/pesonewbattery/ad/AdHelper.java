package org.garvivo.android.pesonewbattery.ad;

import android.app.Activity;

/**
 * Stand-in for the ad service, which can't be had here: it loads and shows no ad, banner or
 * interstitial, and lets the screens run.
 */
public class AdHelper {
    public AdHelper(Activity activity) {
    }

    public void show() {
    }

    public void showInterstitial() {
    }
}
