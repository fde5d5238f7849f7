/*
 * Switch whose checked state changes only through code, with an optional hook that may veto each
 * change.
 */
package com.bravimex.smartassist.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Switch;

public class CToggleSwitch extends Switch {
    private OnBeforeCheckedChangeListener onBeforeCheckedChangeListener;

    /**
     * Returning true blocks the requested change, and returning false lets setChecked apply it; b
     * is the requested state.
     */
    public interface OnBeforeCheckedChangeListener {
        boolean onBeforeCheckedChange(CToggleSwitch toggleSwitch, boolean b);
    }

    public CToggleSwitch(Context context) {
        super(context);
    }

    public CToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CToggleSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnBeforeCheckedChangeListener(OnBeforeCheckedChangeListener onBeforeCheckedChangeListener) {
        this.onBeforeCheckedChangeListener = onBeforeCheckedChangeListener;
    }

    /**
     * The change goes through when no hook is set or when the hook returns false.
     */
    @Override
    public void setChecked(boolean checked) {
        if (onBeforeCheckedChangeListener == null) {
            super.setChecked(checked);
        } else if (!this.onBeforeCheckedChangeListener.onBeforeCheckedChange(this, checked)) {
            super.setChecked(checked);
        }
    }

    /**
     * Sets the state directly and never consults the hook.
     */
    public void setCheckedInternal(boolean checked) {
        super.setChecked(checked);
    }

    /**
     * Returning false leaves every touch unconsumed, so taps and drags never toggle the switch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
