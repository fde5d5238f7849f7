/*
 * Draws divider lines for a 2 by 2 grid made from the first four child views of a RecyclerView.
 * There is a vertical line to the right of children 0 and 2 and a horizontal line under children 0
 * and 1, so the last column and the last row get none. Each line stops marginValue short of the
 * grid's outer edge. Every line is drawn twice: first with the theme's list divider drawable, then
 * as a solid rectangle in dividerPaint's color on top.
 */
package com.bravimex.smartassist.features.main.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bravimex.smartassist.R;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * Line thickness in pixels; the constructor replaces the default 1 with the divider_height
     * dimension.
     */
    private int dividerHeight = 1;
    public final int[] attrs = new int[] { android.R.attr.listDivider };
    /**
     * Distance in pixels by which a line is pulled back from the grid's outer edge.
     */
    private int marginValue;
    private Drawable divider;
    private Paint dividerPaint;

    public DividerDecoration(Context context) {
        // 初始化分割线宽度
        dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.divider_height);
        marginValue = context.getResources().getDimensionPixelSize(R.dimen.margin_value);
        dividerPaint = new Paint();
        dividerPaint.setColor(Color.parseColor("#e9eaec"));
        // Reads the theme's listDivider drawable; the TypedArray is recycled right after.
        TypedArray a = context.obtainStyledAttributes(attrs);
        divider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // 绘制横向分割线
        drawHorizontal(c, parent);
        // 绘制纵向分割线
        drawVertical(c, parent);
    }

    /**
     * Indexes count attached child views in the order getChildAt returns them, and a missing child
     * is skipped.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        for (int i = 0; i < 4; i++) {
            View child = parent.getChildAt(i);
            if (child != null) {
                // 获取父亲局的参数
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // 获取分割线Top ，bottom
                int top = child.getTop() - params.topMargin;
                int bottom = child.getBottom() + params.bottomMargin;
                // 去除最后一列
                if (i != 1 && i != 3) {

                    // 分割线左的起始位置
                    int left = child.getRight() + params.rightMargin - dividerHeight;
                    // 分割线右的终点位置
                    int right = left + dividerHeight;
                    // For child 0 the line starts marginValue below the top; for child 2 it ends
                    // marginValue above the bottom. With top 0, bottom 200 and marginValue 20,
                    // child 0 draws from 20 to 200.
                    if (i == 0) {
                        top = top + marginValue;
                    }
                    if (i == 2) {
                        bottom = bottom - marginValue;
                    }
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                    if (dividerPaint != null){
                        c.drawRect(left, top, right, bottom, dividerPaint);
                    }
                }
            }
        }
    }

    /**
     * Horizontal lines sit under children 0 and 1, running from the child's left edge (less its
     * margin and one divider width) to its right edge plus its margin.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        for (int i = 0; i < 4; i++) {
            // 遍历绘制每一列的横线
            View child = parent.getChildAt(i);
            if (child != null) {
                // 获取父亲局的参数
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // 获取分割线左，右的起始位置
                int left = child.getLeft() - params.leftMargin - dividerHeight;
                int right = child.getRight() + params.rightMargin;
                // 去掉最后一行的横线
                if (i != 2 && i != 3) {
                    // Child 0's line starts marginValue in from the left and child 1's ends
                    // marginValue in from the right, keeping the outer edges clear.
                    if (i == 0) {
                        left = left + marginValue;
                    }
                    if (i == 1) {
                        right = right - marginValue;
                    }
                    // The line begins just below the child's bottom margin and is dividerHeight
                    // tall.
                    int top = child.getBottom() + params.bottomMargin;
                    int bottom = top + dividerHeight;
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                    if (dividerPaint != null){
                        c.drawRect(left, top, right, bottom, dividerPaint);
                    }
                }
            }
        }
    }
}
