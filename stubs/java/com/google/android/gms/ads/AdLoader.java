// Stand-in for the Google Mobile Ads SDK: loads a native ad. loadAd answers on the main thread with
// a plain ad of the kind asked for (app install first, else content): headline, body and button
// say it is a stand-in ad, images are solid placeholder shapes; no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.Collections;

public class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    /**
     * Ignores the request and uses no network, unlike the SDK, which fetches an ad and may serve
     * either format. This stub always answers with an app install ad when that listener is set,
     * otherwise a content ad. It calls onAdFailedToLoad only when neither format listener was
     * given.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                String headline = "Stand-in ad";
                String body = "Stand-in ad for unit " + builder.adUnitId + ", no real ad is served";
                String action = "Stand-in";
                if (builder.installListener != null) {
                    builder.installListener.onAppInstallAdLoaded(new NativeAppInstallAd(headline, body, action,
                            image(0xFF4CAF50, 96, 96), Collections.singletonList(image(0xFF90A4AE, 1200, 627))));
                } else if (builder.contentListener != null) {
                    builder.contentListener.onContentAdLoaded(new NativeContentAd(headline, body, action,
                            image(0xFF4CAF50, 96, 96), Collections.singletonList(image(0xFF90A4AE, 1200, 627))));
                } else if (builder.adListener != null) {
                    builder.adListener.onAdFailedToLoad(3);
                }
            }
        });
    }

    private static NativeAd.Image image(int color, int width, int height) {
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setSize(width, height);
        return new NativeAd.Image() {
            @Override public Drawable getDrawable() {
                return drawable;
            }
        };
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener installListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            installListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
