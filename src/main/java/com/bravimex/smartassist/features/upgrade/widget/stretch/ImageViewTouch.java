package com.bravimex.smartassist.features.upgrade.widget.stretch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * Zoomable image view: the bitmap is fitted into the view (base matrix), and pinch, pan and
 * double-tap zoom act on a second matrix. Scales are relative to the fitted size.
 * fitScale is the fit ratio (below 1 when the bitmap was shrunk to fit).
 */
public class ImageViewTouch extends ImageView {

    /**
     * Holder of the displayed bitmap.
     */
    public static class BitmapHolder {
        private Bitmap bitmap;

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    public BitmapHolder bitmapDisplayed = new BitmapHolder();
    public float maxZoom = 4f;
    public float minZoom = 1f;
    public float fitScale = 1f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] values = new float[9];

    public ImageViewTouch(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && bitmapDisplayed.bitmap != null) {
            fitBase();
            setImageMatrix(getImageViewMatrix());
        }
    }

    /**
     * Shows the bitmap fitted into the view; reset also drops any zoom and pan.
     */
    public void setImageBitmapReset(Bitmap bitmap, boolean reset) {
        bitmapDisplayed.bitmap = bitmap;
        super.setImageBitmap(bitmap);
        if (reset) {
            suppMatrix.reset();
        }
        fitBase();
        setImageMatrix(getImageViewMatrix());
    }

    private void fitBase() {
        baseMatrix.reset();
        float vw = getWidth();
        float vh = getHeight();
        if (bitmapDisplayed.bitmap == null || vw <= 0 || vh <= 0) {
            return;
        }
        float bw = bitmapDisplayed.bitmap.getWidth();
        float bh = bitmapDisplayed.bitmap.getHeight();
        fitScale = Math.min(vw / bw, vh / bh);
        baseMatrix.postScale(fitScale, fitScale);
        baseMatrix.postTranslate((vw - bw * fitScale) / 2f, (vh - bh * fitScale) / 2f);
    }

    public Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    public float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Zooms to scale around (cx, cy) as it is, without limits (during a pinch).
     */
    public void zoomToUnclamped(float scale, float cx, float cy) {
        float delta = scale / getScale();
        suppMatrix.postScale(delta, delta, cx, cy);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Zooms to scale, kept between minZoom and maxZoom, around (cx, cy) and re-centres.
     */
    public void zoomTo(float scale, float cx, float cy) {
        zoomToUnclamped(Math.max(minZoom, Math.min(maxZoom, scale)), cx, cy);
        center(true, true);
    }

    /**
     * Changes the zoom by the ratio to / from around (cx, cy).
     */
    public void zoomByRatio(float from, float to, float cx, float cy) {
        zoomToUnclamped(getScale() * to / from, cx, cy);
    }

    /**
     * Keeps the image on screen: centred on each axis where it is smaller than the view, else
     * with no gap at its edges.
     */
    public void center(boolean horizontal, boolean vertical) {
        if (bitmapDisplayed.bitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, bitmapDisplayed.bitmap.getWidth(), bitmapDisplayed.bitmap.getHeight());
        getImageViewMatrix().mapRect(rect);
        float dx = 0;
        float dy = 0;
        if (horizontal) {
            dx = shift(rect.left, rect.right, getWidth());
        }
        if (vertical) {
            dy = shift(rect.top, rect.bottom, getHeight());
        }
        suppMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    private static float shift(float start, float end, float size) {
        if (end - start < size) {
            return (size - (end - start)) / 2f - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    /**
     * Pans by (dx, dy).
     */
    public void panBy(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Zooms to scale around the view centre.
     */
    public void zoomToCenter(float scale) {
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
    }

    /**
     * Zooms to scale around the tapped point.
     */
    public void zoomToPoint(float scale, float x, float y) {
        zoomTo(scale, x, y);
    }
}
