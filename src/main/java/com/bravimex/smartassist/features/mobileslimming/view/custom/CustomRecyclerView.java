/*
 * Keeps touches in a band at the top of the screen from reaching the list's items. The band's
 * height is a dimension resource plus the theme's action bar height plus a fixed 60 px.
 */
package com.bravimex.smartassist.features.mobileslimming.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;

public class CustomRecyclerView extends RecyclerView{

    private float headerHeight;

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        int sectionTopGap = context.getResources().getDimensionPixelSize(R.dimen.mobileslimming_list_sectioned_top);
        TypedArray ta = context.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        float toolbarHeight = ta.getDimension(0, 0);
        // If the theme has no actionBarSize, getDimension returns its default of 0, and the band
        // is only the gap plus 60.
        headerHeight = sectionTopGap + toolbarHeight + 60;
        LogUtil.logWarn("CustomRecyclerView","topGap:"+sectionTopGap+"  toolbarHeight:"+toolbarHeight);
        ta.recycle();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // getRawY is in screen coordinates, so headerHeight is measured from the top of the
        // screen, not from the view. Returning true intercepts the gesture, so the item views
        // under the band do not get it.
        float y = e.getRawY();
        LogUtil.logWarn("CustomRecyclerView","onInterceptTouchEvent y:"+y);
        if(y<headerHeight){
            //header click, do nothing
            LogUtil.logWarn("CustomRecyclerView","header click, do nothing");
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }
}
