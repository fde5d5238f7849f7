/*
 * Fetches a bitmap by path from BitmapCache, memory first and disk second, on a background thread,
 * then shows it on the main thread. loadBitmap also records the ImageView passed to execute.
 * showBitmap later uses that view to either set the bitmap itself or hand both to an
 * ImageLoadCallback.
 */
package com.bravimex.smartassist.features.upgrade.core.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bravimex.smartassist.features.upgrade.core.data.cache.BitmapCache;
import com.bravimex.smartassist.features.upgrade.core.image.ImageLoadCallback;
import com.bravimex.smartassist.features.upgrade.util.StringUtils;

public class BitmapLoadTask extends AsyncTask<ImageView, Void, Bitmap> {
    private Context context;
    private ImageView imageView;
    private String imagePath;
    private ImageLoadCallback callback;

    public BitmapLoadTask(final Context context, final String imagePath) {
        this(context, imagePath, null);
    }

    public BitmapLoadTask(final Context context, final String imagePath, final ImageLoadCallback callback) {
        super();
        this.context = context;
        this.imagePath = imagePath;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(ImageView... params) {

        return loadBitmap(params);
    }

    @Override
    protected void onPostExecute(final Bitmap result) {
        showBitmap(result);
    }

    protected Bitmap loadBitmap(ImageView... params) {
        // Only the first ImageView given to execute is used; calling execute with no views makes
        // this index throw.
        imageView = params[0];

        Bitmap bitmap = null;
        // An empty path skips both cache lookups and yields null, so showBitmap displays nothing.
        if (!StringUtils.isEmpty(imagePath)) {
            bitmap = BitmapCache.getInstance(context).getFromMemory(imagePath);
            if (bitmap == null) {
                bitmap = BitmapCache.getInstance(context).getFromDisk(imagePath);
            }
        }
        return bitmap;
    }

    protected void showBitmap(final Bitmap bitmap) {
        if (imageView != null && bitmap != null) {
            // A supplied callback replaces the default setImageBitmap entirely.
            if (callback == null) {
                imageView.setImageBitmap(bitmap);
            } else {
                callback.onBitmapLoaded(imageView, bitmap);
            }
        }
    }
}
