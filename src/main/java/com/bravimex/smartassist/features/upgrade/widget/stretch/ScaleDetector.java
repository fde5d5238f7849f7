/*
 * Wraps the platform ScaleGestureDetector and forwards its callbacks to a ScaleDetectorListener.
 * Each callback passes this wrapper and, for scale steps, the gesture's focus point. Touch events
 * must be fed in through onTouchEvent; the scale factor and the in-progress state are read
 * straight from the wrapped detector.
 */
package com.bravimex.smartassist.features.upgrade.widget.stretch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch detector that reports the focus point with each scale step.
 */
public class ScaleDetector {

    /**
     * A class with default bodies rather than an interface, so a user overrides only the callbacks
     * it needs.
     */
    public static class ScaleDetectorListener {
        public boolean onScale(ScaleDetector detector, float focusX, float focusY) {
            // Returning false tells the platform detector the step was not consumed, so its scale
            // factor keeps accumulating from the last consumed step.
            return false;
        }

        public boolean onScaleBegin(ScaleDetector detector) {
            // Returning true lets the gesture continue; false would make the detector ignore the
            // rest of it.
            return true;
        }

        public void onScaleEnd(ScaleDetector detector) {
        }
    }

    private final ScaleGestureDetector detector;

    public ScaleDetector(Context context, final ScaleDetectorListener listener) {
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // The focus point is read at each step, so zooming can follow the moving centre
                // between the fingers.
                return listener.onScale(ScaleDetector.this, d.getFocusX(), d.getFocusY());
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector d) {
                return listener.onScaleBegin(ScaleDetector.this);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector d) {
                listener.onScaleEnd(ScaleDetector.this);
            }
        });
    }

    /**
     * Must be called with every touch event of the view, or no gesture is recognised.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public float getScaleFactor() {
        return detector.getScaleFactor();
    }

    public boolean isInProgress() {
        return detector.isInProgress();
    }
}
