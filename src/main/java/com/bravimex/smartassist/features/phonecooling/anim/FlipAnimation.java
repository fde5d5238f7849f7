/*
 * Turns a view half a revolution about its vertical centre line over one second, slowing toward
 * the end.
 */
package com.bravimex.smartassist.features.phonecooling.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {

    Camera camera = new Camera();
    int halfWidth;
    int halfHeight;

    @Override
    public void initialize(final int width, final int height, final int parentWdith,
            final int parentHeight) {
        super.initialize(width, height, parentWdith, parentHeight);

        // The half sizes let each frame pivot about the view's centre. Duration and interpolator
        // are set here, so any values set before initialize are replaced.
        this.halfWidth = width / 2;
        this.halfHeight = height / 2;
        setDuration(1000);
        setInterpolator(new DecelerateInterpolator());
    }

    @Override
    protected void applyTransformation(final float interpolatedTime, final Transformation t) {
        final Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY((180) * interpolatedTime);
        camera.getMatrix(matrix);
        // Moving the centre to the origin before the camera rotation and back afterwards makes the
        // view turn in place; at interpolatedTime 0.5 it stands at 90 degrees, edge-on.
        matrix.preTranslate(-halfWidth, -halfHeight);
        matrix.postTranslate(halfWidth, halfHeight);
        camera.restore();
    }
}
