/*
 * Stand-in for MagicIndicator (not served by any registry we reach): a line along the bottom edge
 * under the selected tab.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class LinePagerIndicator extends View implements IPagerIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int position;
    private int totalCount;

    public LinePagerIndicator(Context context) {
        super(context);
    }

    /**
     * Only the first colour is used here. The library blends through the listed colours as pages
     * scroll.
     */
    public void setColors(Integer... colors) {
        paint.setColor(colors[0]);
        invalidate();
    }

    @Override
    public void onPageSelected(int position, int totalCount) {
        this.position = position;
        this.totalCount = totalCount;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (totalCount > 0) {
            float width = getWidth() / (float) totalCount;
            canvas.drawRect(width * position, getHeight() - UIUtil.dip2px(getContext(), 3),
                    width * (position + 1), getHeight(), paint);
        }
    }
}
