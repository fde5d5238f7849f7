/*
 * Decides whether the interstitial activity may show the native ad held by MainApplication, and
 * creates the loader that fills that slot. createInterstitialAd returns an AdLoader2 for the
 * INTERSTITIAL placement whose listener stores a loaded AdMob native ad in the application or
 * clears it on failure; the loader is not started here. showNativeAd later reads that stored ad
 * and either opens NativeAdShowActivity or finishes the calling activity.
 */
package com.bravimex.smartassist.features.ads.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.ads.AdPlacement;
import com.bravimex.smartassist.features.ads.AdTask;
import com.bravimex.smartassist.features.ads.utils.AdUtils;
import com.bravimex.smartassist.features.ads.admob.AdMobNativeAdvancedTask;
import com.bravimex.smartassist.features.main.MainApplication;
import com.bravimex.smartassist.features.main.NativeAdShowActivity;
import com.google.android.gms.ads.formats.NativeAd;

/**
 * Helper for loading and showing the interstitial native ad.
 */

public class InterstitialAdHelper {

    private Context appContext;
    private Activity activity;
    private MainApplication app;

    public InterstitialAdHelper(Activity activity){
        this.activity = activity;
        app = (MainApplication) activity.getApplication();
        appContext = app.getApplicationContext();
    }

    /**
     * Checks run in order: pop-up frequency, then rate, then a stored ad; the activity is finished
     * in every case except the launch.
     */
    public void showNativeAd(){
        if(!AdUtils.isPopUpFrequencyExpired(appContext)){
            activity.finish();
        }else if(!AdUtils.shouldShowPopUpByRate(appContext)){
            activity.finish();
        }else if(app.getNativeAd() != null){
            // NEW_TASK is set together with EXCLUDE_FROM_RECENTS, and the target class is resolved
            // against the application context.
            Intent intent = new Intent();
            // Keep the ad page out of the recent tasks.
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                            | Intent.FLAG_ACTIVITY_NEW_TASK
            );

            intent.setClass(appContext, NativeAdShowActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.ads_ad_in, R.anim.ads_alpha);
        }else{
            activity.finish();
        }
    }


    /**
     * Returns null when an ad is already stored and a new request is not due, so callers must
     * handle null. Otherwise the loader spans the full screen width with no margins, and the
     * caller still has to start it.
     */
    public AdLoader2 createInterstitialAd(){
        if(app.getNativeAd() != null
                && !AdUtils.isPopUpRequestDue(appContext)){
            return null;
        }

        int width = appContext.getResources().getDisplayMetrics().widthPixels;
        AdLoader2 interstitialAd = new AdLoader2(appContext.getApplicationContext(),
                width, AdPlacement.INTERSTITIAL);
        interstitialAd.setDisplayListener(new AdLoader2.AdDisplayListener() {
            @Override
            public void onAdLoaded(AdTask adTask) {
                // Keep the loaded AdMob native ad in the application.
                if (adTask instanceof AdMobNativeAdvancedTask) {
                    NativeAd ad = ((AdMobNativeAdvancedTask) adTask).getNativeAd();
                    if(ad != null){
                        app.setNativeAd(ad);
                    }
                }
            }

            @Override
            public void onAdFailed() {
                app.setNativeAd(null);
            }

            @Override
            public void onAdSuccess() {

            }
        });

        return interstitialAd;
    }
}
