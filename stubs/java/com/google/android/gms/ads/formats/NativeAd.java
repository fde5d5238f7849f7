// Stand-in for the Google Mobile Ads SDK (not served by the registries we reach): only the members the app calls.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/** Stand-in: base of the two native ad kinds. */
public abstract class NativeAd {

    /** Stand-in: an ad image. */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
