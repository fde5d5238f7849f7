package com.bravimex.smartassist.features.main.view.circleprogress.holder;

import android.view.View;
import android.widget.TextView;

import com.bravimex.smartassist.R;

/**
 * The holder of the size text view.
 *
 */
public class SizeViewHolder {
    // The main view.
    private View view;

    // The text view showing the size.
    private TextView sizeText;

    /**
     * The constructor.
     */
    public SizeViewHolder(View v) {
        // findViewById returns null when the layout has no R.id.size_view, leaving sizeText null.
        view = v;
        sizeText = (TextView) view.findViewById(R.id.size_view);
    }

    /**
     * Set the size text.
     *
     * @param text The text to show.
     */
    public void setSizeText(String text) {
        // With no size view in the layout, setting the text does nothing instead of failing.
        if (null != sizeText) {
            sizeText.setText(text);
        }
    }

    /**
     * Get the main view.
     */
    public View getView() {
        return view;
    }
}
