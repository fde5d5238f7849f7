package com.bravimex.smartassist.base.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bravimex.smartassist.base.view.CListView;

/**
 * A subclass of CListView which cancels the scroll 
 * bar and display the whole items.
 *
 */
public abstract class CNoScrollListView extends CListView {

    public CNoScrollListView(Context context) {
        super(context);
    }

    public CNoScrollListView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
    }

    public CNoScrollListView(Context context, AttributeSet attributeset, int i) {
        super(context, attributeset, i);
    }

    public CNoScrollListView(Context context, AttributeSet attributeset, int i, int j) {
        super(context, attributeset, i, j);
    }

    /**
     * MAX_VALUE >> 2 is the largest size a MeasureSpec holds, since its top two bits store the
     * mode; AT_MOST with it lets the list be as tall as all its rows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Let the view take as much height as its content needs.
      int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                     View.MeasureSpec.AT_MOST);
      // Only the height is replaced; the width keeps the parent's constraint.
      super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /** Builds the adapter once; loadData then refreshes its rows. */
    public void init() {
        initAdapter();
    }

    public void loadData() {
        refreshData();
    }

    public abstract void initAdapter();

    public abstract void refreshData();
}
