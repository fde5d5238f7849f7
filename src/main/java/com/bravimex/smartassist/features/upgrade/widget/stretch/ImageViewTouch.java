package com.bravimex.smartassist.features.upgrade.widget.stretch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * Zoomable image view: the bitmap is fitted into the view (base matrix), and pinch, pan and
 * double-tap zoom act on a second matrix. Scales are relative to the fitted size.
 * Fields: d holds the shown bitmap, g is the largest zoom, h the smallest, i the fit ratio
 * (below 1 when the bitmap was shrunk to fit).
 */
public class ImageViewTouch extends ImageView {

    /**
     * Holder of the displayed bitmap.
     */
    public static class BitmapHolder {
        private Bitmap bitmap;

        public Bitmap b() {
            return bitmap;
        }
    }

    public BitmapHolder d = new BitmapHolder();
    public float g = 4f;
    public float h = 1f;
    public float i = 1f;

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
        if (changed && d.bitmap != null) {
            fitBase();
            setImageMatrix(getImageViewMatrix());
        }
    }

    /**
     * Shows the bitmap fitted into the view; reset also drops any zoom and pan.
     */
    public void a(Bitmap bitmap, boolean reset) {
        d.bitmap = bitmap;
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
        if (d.bitmap == null || vw <= 0 || vh <= 0) {
            return;
        }
        float bw = d.bitmap.getWidth();
        float bh = d.bitmap.getHeight();
        i = Math.min(vw / bw, vh / bh);
        baseMatrix.postScale(i, i);
        baseMatrix.postTranslate((vw - bw * i) / 2f, (vh - bh * i) / 2f);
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
    public void c(float scale, float cx, float cy) {
        float delta = scale / getScale();
        suppMatrix.postScale(delta, delta, cx, cy);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Zooms to scale, kept between h and g, around (cx, cy) and re-centres.
     */
    public void d(float scale, float cx, float cy) {
        c(Math.max(h, Math.min(g, scale)), cx, cy);
        a(true, true);
    }

    /**
     * Changes the zoom by the ratio to / from around (cx, cy).
     */
    public void a(float from, float to, float cx, float cy) {
        c(getScale() * to / from, cx, cy);
    }

    /**
     * Keeps the image on screen: centred on each axis where it is smaller than the view, else
     * with no gap at its edges.
     */
    public void a(boolean horizontal, boolean vertical) {
        if (d.bitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, d.bitmap.getWidth(), d.bitmap.getHeight());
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
    public void b(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Zooms to scale around the view centre.
     */
    public void a(float scale) {
        d(scale, getWidth() / 2f, getHeight() / 2f);
    }

    /**
     * Zooms to scale around the tapped point.
     */
    public void b(float scale, float x, float y) {
        d(scale, x, y);
    }
}
