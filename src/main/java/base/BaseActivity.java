package base;

import android.app.Activity;

import org.garvivo.android.pesonewbattery.ad.AdHelper;

/**
 * Base of the app's screens; the interstitial ad goes through the ad stand-in.
 */
public class BaseActivity extends Activity {
    /**
     * Each call builds a new AdHelper on this activity, so nothing is kept from one ad to the
     * next.
     */
    protected void showInterstitialAd() {
        new AdHelper(this).showInterstitial();
    }
}
