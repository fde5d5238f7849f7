package com.bravimex.smartassist.features.main.view.circleprogress.paint;

import android.content.Context;
import android.graphics.Paint;

/**
 * Paints for the circle progress views.
 */
public class PaintFactory {

    /**
     * An anti-aliased stroke of the given colour resource and width.
     */
    public static Paint createPaint(Context context, int colorRes, float strokeWidth) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(context.getResources().getColor(colorRes));
        return paint;
    }
}
