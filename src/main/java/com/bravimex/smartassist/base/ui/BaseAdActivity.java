/*
 * Base Activity that gets an interstitial ad from InterstitialAdHelper and starts loading its
 * configuration as soon as the activity is created. It detaches the ad's listener and destroys the
 * ad when the activity is destroyed. Subclasses call showAd to display it.
 */
package com.bravimex.smartassist.base.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bravimex.smartassist.features.ads.ui.AdLoader2;
import com.bravimex.smartassist.features.ads.ui.InterstitialAdHelper;
import com.bravimex.smartassist.features.main.MainApplication;

public class BaseAdActivity extends Activity {

    protected MainApplication application;
    protected InterstitialAdHelper adManager;
    protected AdLoader2 ad;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Casts the application context, so the app's Application class must be MainApplication or
        // this throws ClassCastException.
        application = (MainApplication) getApplicationContext();
        adManager = new InterstitialAdHelper(this);
        // The ad is created once per activity instance, and its loading starts right away in
        // loadAd.
        ad = adManager.createInterstitialAd();
        loadAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is cleared before destroy(), dropping this activity's callback before the
        // ad is torn down; a null ad is skipped.
        if (ad != null) {
            ad.setStateListener(null);
            ad.destroy();
        }
    }

    private void loadAd() {
        if (ad != null) {
            ad.loadConfigs();
        }
    }

    /**
     * Display goes through adManager.showNativeAd, not through the ad field; the null check covers
     * a call made before onCreate.
     */
    protected void showAd() {
        if (adManager != null) {
            adManager.showNativeAd();
        }
    }
}
