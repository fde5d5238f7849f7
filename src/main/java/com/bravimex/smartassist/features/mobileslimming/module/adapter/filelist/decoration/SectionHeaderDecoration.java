/*
 * Draws grouped section headers for a RecyclerView of BigFileItem rows, where consecutive items
 * whose nameRes resolve to the same string form one section. getItemOffsets opens a gap of
 * headerHeight above the first row of each section, and onDraw paints the header band and title
 * into that gap. onDrawOver paints a pinned copy that stays at the top and is pushed up by the
 * next section. The item list must match the adapter's positions, and positions past its end get
 * no header.
 */
package com.bravimex.smartassist.features.mobileslimming.module.adapter.filelist.decoration;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.bigfile.BigFileItem;

import java.util.ArrayList;
import java.util.List;

public class SectionHeaderDecoration extends RecyclerView.ItemDecoration {
    private Context context;
    private Paint backgroundPaint;
    private TextPaint textPaint;
    private Paint.FontMetrics fontMetrics;
    private int headerHeight;
    private int headerPadding;
    /**
     * setItems replaces this list rather than copying it, and it must follow the adapter's data so
     * that positions line up.
     */
    private List<BigFileItem> items = new ArrayList<>();

    public SectionHeaderDecoration(Context context) {
        this.context = context;
        Resources resources = context.getResources();
        backgroundPaint = new Paint();
        backgroundPaint.setColor(resources.getColor(R.color.mobile_slimming_header_bg));
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(dpToPx(context, 11));
        textPaint.setColor(resources.getColor(R.color.mobile_slimming_header_text_color));
        textPaint.setTextAlign(Paint.Align.LEFT);
        fontMetrics = new Paint.FontMetrics();
        headerHeight = resources.getDimensionPixelSize(R.dimen.mobileslimming_list_sectioned_top);
        headerPadding = resources.getDimensionPixelSize(R.dimen.mobileslimming_list_sectioned_alignBottom);
    }

    private int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 11 dp at density 1.5 gives 16.5 + 0.5 = 17.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setItems(List<BigFileItem> items) {
        this.items = items;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // Children past the end of the list, or without a position during animations, keep the
        // zero offset set by super.
        if (position != RecyclerView.NO_POSITION && position < items.size()) {
            if (position == 0 || isSectionStart(position)) {
                outRect.top = headerHeight;
                // A nameRes of -1 marks an item without a header, so its row gets no gap even at a
                // section start.
                if (items.get(position).nameRes == -1) {
                    outRect.top = 0;
                }
            } else {
                outRect.top = 0;
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            // Stops at the first child whose position is past the list end, and the children after
            // it are not checked.
            if (position > items.size() - 1) {
                break;
            }
            String title = context.getResources().getString(items.get(position).nameRes).toUpperCase();
            if (title == "") {
                canvas.drawRect(left, child.getTop(), right, child.getTop(), backgroundPaint);
                break;
            }
            if (position == 0 || isSectionStart(position)) {
                final float top = child.getTop() - headerHeight;
                final float bottom = child.getTop();
                canvas.drawRect(left, top, right, bottom, backgroundPaint);
                // The title's baseline sits on the child's top edge, so descenders fall into the
                // row itself.
                canvas.drawText(title, left, bottom, textPaint);
            }
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        if (items.size() == 0) {
            return;
        }
        final int childCount = parent.getChildCount();
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        // Holds the previous child's section name so that only the first visible child of each run
        // draws a header; the initial "-1" lets the first named child draw.
        String preResString = "-1";
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(view);
            if (position != RecyclerView.NO_POSITION && position <= items.size() - 1) {
                String currentRes = nameOf(position);
                if (currentRes.equals("-1")) {
                    preResString = currentRes;
                    continue;
                }
                if (currentRes.equals(preResString)) {
                    preResString = currentRes;
                    continue;
                }
                String title = currentRes.toUpperCase();
                if (TextUtils.isEmpty(title)) {
                    preResString = currentRes;
                    continue;
                }
                final int viewBottom = view.getBottom();
                // Clamping to headerHeight pins the header at the top while its section's first
                // row scrolls above it.
                float textY = Math.max(headerHeight, view.getTop());
                if (position + 1 < items.size()) {
                    if (!nameOf(position + 1).equals(currentRes)) {
                        // When the next row starts a new section and this row's bottom is above
                        // the pinned line, the header follows that bottom upward. With
                        // headerHeight 40, a child top of -100 and a bottom of 30 give textY 30
                        // and a band from -10 to 30.
                        if (viewBottom < textY) {
                            textY = viewBottom;
                        }
                    }
                }
                // 画个框
                canvas.drawRect(left, textY - headerHeight, right, textY, backgroundPaint);
                // The text is inset from the left by twice the padding, and its baseline sits one
                // padding above the band's bottom.
                canvas.drawText(title, left + headerPadding * 2, textY - headerPadding, textPaint);
                preResString = currentRes;
            }

        }
    }

    private boolean isSectionStart(int position) {
        // Position 0 always starts a section; at any other position, a change in the resolved name
        // starts one.
        return position == 0 ? true : !nameOf(position - 1).equals(nameOf(position));
    }

    private String nameOf(int position) {
        // Compares strings, not ids, so two ids with equal text join one section.
        return context.getResources().getString(items.get(position).nameRes);
    }


}
