// Stand-in for the Google Mobile Ads SDK: an app-install native ad built by the stand-in AdLoader.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.List;

/**
 * The SDK's class is abstract, but this stub is concrete: its constructor stores the given assets
 * and each getter returns them unchanged.
 */
public class NativeAppInstallAd extends NativeAd {
    private final CharSequence headline, body, callToAction;
    private final NativeAd.Image icon;
    private final List<NativeAd.Image> images;
    private final VideoController videoController = new VideoController();

    public NativeAppInstallAd(CharSequence headline, CharSequence body, CharSequence callToAction,
                              NativeAd.Image icon, List<NativeAd.Image> images) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.icon = icon;
        this.images = images;
    }

    public CharSequence getHeadline() { return headline; }
    public CharSequence getBody() { return body; }
    public CharSequence getCallToAction() { return callToAction; }
    public NativeAd.Image getIcon() { return icon; }
    public List<NativeAd.Image> getImages() { return images; }
    public VideoController getVideoController() { return videoController; }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
