package com.bravimex.smartassist.base.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bravimex.smartassist.base.view.CGridView;

/**
 * A subclass of CGridView which cancels
 * the scroll bar and display the whole items.
 * 
 *
 */
public abstract class CNoScrollGridView extends CGridView {

    public CNoScrollGridView(Context context) {
        super(context);
    }

    public CNoScrollGridView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
    }

    public CNoScrollGridView(Context context, AttributeSet attributeset, int i) {
        super(context, attributeset, i);
    }

    /**
     * MAX_VALUE >> 2 is the largest size a MeasureSpec holds, since its top two bits store the
     * mode; AT_MOST with it lets the grid be as tall as all its rows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Let the view take as much height as its content needs.
      int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                     View.MeasureSpec.AT_MOST);
      super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
