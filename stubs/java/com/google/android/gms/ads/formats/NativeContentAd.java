// Stand-in for the Google Mobile Ads SDK: a content native ad built by the stand-in AdLoader.
package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * This stub is concrete, unlike the SDK's abstract class, and its getters simply return the values
 * given to the constructor.
 */
public class NativeContentAd extends NativeAd {
    private final CharSequence headline, body, callToAction;
    private final NativeAd.Image logo;
    private final List<NativeAd.Image> images;

    public NativeContentAd(CharSequence headline, CharSequence body, CharSequence callToAction,
                           NativeAd.Image logo, List<NativeAd.Image> images) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.logo = logo;
        this.images = images;
    }

    public CharSequence getHeadline() { return headline; }
    public CharSequence getBody() { return body; }
    public CharSequence getCallToAction() { return callToAction; }
    public NativeAd.Image getLogo() { return logo; }
    public List<NativeAd.Image> getImages() { return images; }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
