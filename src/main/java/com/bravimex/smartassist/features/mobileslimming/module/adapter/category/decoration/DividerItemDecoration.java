/*
 * Draws dividers between the rows of a linear RecyclerView, taking the drawable from the theme's
 * android:listDivider attribute. getItemOffsets reserves space after each item, and onDraw paints
 * the divider into that space beneath the item views. The orientation is the list's layout
 * direction. A vertical list gets horizontal lines under its rows, and a horizontal list gets
 * vertical lines to the right of them.
 */
package com.bravimex.smartassist.features.mobileslimming.module.adapter.category.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable divider;
    private Context context;

    private int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        this.context = context;
        // The divider is read once, and the TypedArray is recycled right away because it is
        // pooled.
        final TypedArray ta = context.obtainStyledAttributes(ATTRS);
        divider = ta.getDrawable(0);
        ta.recycle();
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        // Only the two LinearLayoutManager constants pass; any other value throws, including when
        // it comes from the constructor.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            drawVerticalDividers(c, parent, state);
        } else {
            drawHorizontalDividers(c, parent, state);
        }
    }

    //画横线
    public void drawHorizontalDividers(Canvas c, RecyclerView parent, RecyclerView.State state) {
        //获得padding
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            //遍历
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts below the child's margin: a bottom of 200 plus a margin of 8 gives a
            // line from y 208 to 209, one pixel tall whatever the drawable's height.
            final int top = child.getBottom() + params.bottomMargin;//得到线的绘画顶点
            final int bottom = top + 1;//得到绘画的底部
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
            //在canvas中绘画线
        }
    }

    //画竖线
    public void drawVerticalDividers(Canvas c, RecyclerView parent, RecyclerView.State state) {
        //getPadding
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Here the line's width is the drawable's intrinsic width, placed right after the
            // child's right margin.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Every item, the last one included, gets the offset, sized by the drawable; an intrinsic
     * height of 2 adds 2 px below each row.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //防止第一个item上面有空间
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            // Space is added only to the right of or below every item, never to the left or above.
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        } else {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }
    }
}
