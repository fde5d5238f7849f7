/*
 * Builds a text badge in code, turning dp sizes into pixels with the screen density so it keeps
 * its proportions across densities.
 */
package com.bravimex.smartassist.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Small badge: white text on a red rounded rectangle.
 */
public class RoundRectView extends TextView {

    public RoundRectView(Context context) {
        this(context, null);
    }

    public RoundRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.rgb(0xE5, 0x39, 0x35));
        background.setCornerRadius(8 * density);
        setBackground(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        // At density 2.0 this gives 8 px, so the sides get 16 px, the top and bottom none, and the
        // corners a 16 px radius; the int cast drops any fraction.
        int padding = (int) (4 * density);
        setPadding(2 * padding, 0, 2 * padding, 0);
    }

    public void setTextContent(String text) {
        setText(text);
    }
}
