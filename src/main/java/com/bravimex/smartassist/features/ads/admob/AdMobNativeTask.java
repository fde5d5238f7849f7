/*
 * Requests a native express AdMob ad and reports the result through the AdTaskCallback given to
 * load. On screens 480 px wide or narrower it reports an error at once and marks itself loaded and
 * disabled without making a view. Otherwise the inner AdMobListener drives the state. A failure
 * gives an error callback and the loaded and disabled state. A success enables the task, hands the
 * view to the callback and then marks it loaded. cancel stops later load events from being
 * forwarded, and destroy releases the view.
 */
package com.bravimex.smartassist.features.ads.admob;

import android.content.Context;

import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.ads.AdTask;
import com.bravimex.smartassist.features.ads.AdTaskCallback;
import com.bravimex.smartassist.features.ads.AdType;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * AdMob ad load task
 */

public class AdMobNativeTask extends AdTask {
    private static final String TAG = "AdMobNativeTask";
    /**
     * Created only on the wide-screen path of load, so it stays null after the short-screen error
     * and again after destroy.
     */
    private NativeExpressAdView adView;
    /**
     * Target for load results; cancel sets it to null so SDK events arriving later are dropped.
     */
    private AdTaskCallback loadListener;

    public AdMobNativeTask(Context context, String taskId, String typeName) {
        super(context, taskId, typeName);
    }

    @Override
    public void load(AdTaskCallback listerner) {
        this.loadListener = listerner;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        // Example: a width of 480 takes this branch and reports code -1, while 481 goes on to
        // request an ad.
        if (screenWidth <= 480) {
            LogUtil.logWarn(TAG, "Screen width is short, screenWidth:" + screenWidth);
            if (listerner != null) {
                listerner.onError(-1, "Screen width is short", this);
            }
            // Finished without an ad: the same loaded and disabled state that onAdFailedToLoad
            // sets.
            setLoaded(true);
            setEnabled(false);
        } else {
            adView = new NativeExpressAdView(context);
            adView.setAdUnitId(taskId);
            // Fixed size whatever the screen width, once the width check has passed.
            adView.setAdSize(new AdSize(336, 298));
            // The listener is attached before loadAd so that no event from this request is missed.
            adView.setAdListener(new AdMobListener());
            AdRequest request = new AdRequest.Builder().build();
            adView.loadAd(request);
        }
    }

    @Override
    public boolean isReady() {
        // Returns false in every state, including after onAdLoaded.
        return false;
    }

    @Override
    public void destroy() {
        // The null check makes a second destroy, or a destroy after the short-screen path, a
        // no-op.
        if(adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public void cancel() {
        // Only detaches the callback; the running request and adView are left as they are.
        this.loadListener = null;
    }

    @Override
    public AdType getAdType() {
        return AdType.AdMobNative;
    }

    private class AdMobListener extends AdListener {
        @Override
        public void onAdClosed() {
            LogUtil.logError(TAG, "[AdmobListener onAdClosed]");
            // Close and open events go to the separate listener field, not to loadListener, so
            // cancel does not silence them.
            if(listener != null) {
                listener.onAdReset();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            LogUtil.logError(TAG, "[AdmobListener onAdFailedToLoad], errorCode:" + errorCode);
            if(loadListener != null) {
                loadListener.onError(errorCode, "", AdMobNativeTask.this);
            }
            // Set after the callback, so the callback still sees the state from before the
            // failure.
            setLoaded(true);
            setEnabled(false);
        }

        @Override
        public void onAdLeftApplication() {
            LogUtil.logError(TAG, "[AdmobListener onAdLeftApplication]");
        }

        @Override
        public void onAdOpened() {
            LogUtil.logError(TAG, "[AdmobListener onAdOpened]");
            if(listener != null) {
                // The click event is recorded only when listener is set, and it is paired with a
                // call to onAdClosed.
                AppHelper.recordEvent(context.getApplicationContext(), "Advertisement click");
                listener.onAdClosed();
            }
        }

        @Override
        public void onAdLoaded() {
            LogUtil.logError(TAG, "[AdmobListener onAdLoaded]");
            // Enabled before the success callback, so the callback already sees the task as
            // enabled; loaded is set only afterwards.
            setEnabled(true);
            if(loadListener != null) {
                loadListener.onSuccess(adView, null, AdMobNativeTask.this);
            }
            setLoaded(true);
        }
    }
}
