/*
 * ViewPager whose swipe paging can be switched off; setCurrentItem still changes pages while it is
 * off.
 */
package com.bravimex.smartassist.base.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CViewPager extends ViewPager {
    /**
     * Starts false, so swiping stays disabled until setScroll(true) is called.
     */
    private boolean scrollEnabled = false;

    public CViewPager(Context context) {
        super(context);
    }

    public CViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroll(boolean value) {
        this.scrollEnabled = value;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return this.scrollEnabled?super.onTouchEvent(ev):false;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // By not intercepting while disabled, the pager lets child views keep receiving their
        // touches.
        return this.scrollEnabled?super.onInterceptTouchEvent(ev):false;
    }
}
