/*
 * Shows its image unscaled, pinned to the top and centred horizontally, by rebuilding a
 * translation matrix on every measure.
 */
package com.bravimex.smartassist.features.mobileslimming.view.custom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.bravimex.smartassist.R;

public class TopCenterImageView extends ImageButton {
    private Context context;
    public TopCenterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable d = context.getResources().getDrawable(R.drawable.mobile_slimming_clear_selector);
        Matrix matrix = new Matrix();
        // The shift uses the intrinsic width of a fixed selector drawable. A 300 px wide button
        // with a 200 px drawable shifts the image 50 px right and 0 down.
        matrix.postTranslate((getMeasuredWidth()-d.getIntrinsicWidth())/2,0);
        setImageMatrix(matrix);
    }
}
