/*
 * A preference row that stores no value of its own; on each bind it puts a right-arrow image into
 * the view with id pref_arrow_img. Clicks and construction go straight to the base Preference.
 */
package com.bravimex.smartassist.features.interception.Guard.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bravimex.smartassist.R;

public class GuardArrowPreference extends Preference{

    private ImageView arrowImage;

    public GuardArrowPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GuardArrowPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuardArrowPreference(Context context) {
        super(context);
    }

    /**
     * Returning false keeps Preference from reading or writing a SharedPreferences value under
     * this row's key.
     */
    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // The bound layout must contain pref_arrow_img, or findViewById returns null and the next
        // line throws.
        arrowImage = (ImageView) view.findViewById(R.id.pref_arrow_img);

        arrowImage.setImageResource(R.drawable.av_common_arrow_right);
    }

    @Override
    protected void onClick() {
        super.onClick();
    }



}
