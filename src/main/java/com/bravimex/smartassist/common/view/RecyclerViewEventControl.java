/*
 * Adds a runtime touch switch to RecyclerView; while it is off, touches never reach the list or
 * its rows.
 */
package com.bravimex.smartassist.common.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * RecyclerView that ignores all touches while setTouchEnable(false) is in force.
 */
public class RecyclerViewEventControl extends RecyclerView {
    private boolean touchEnable = true;

    public RecyclerViewEventControl(Context context) {
        super(context);
    }

    public RecyclerViewEventControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEventControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTouchEnable(boolean enable) {
        touchEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The short-circuit skips super entirely when off, and returning false tells the parent
        // the gesture was not consumed, so later events of that gesture are not sent here.
        return touchEnable && super.dispatchTouchEvent(ev);
    }
}
