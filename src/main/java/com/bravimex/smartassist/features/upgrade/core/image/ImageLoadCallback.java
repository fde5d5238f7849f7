/*
 * Hook that replaces the default setImageBitmap when a loaded bitmap arrives.
 */
package com.bravimex.smartassist.features.upgrade.core.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageLoadCallback {
    void onBitmapLoaded(ImageView imageView, Bitmap bitmap);
}
