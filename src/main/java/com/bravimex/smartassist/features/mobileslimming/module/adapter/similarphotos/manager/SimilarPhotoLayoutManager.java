/*
 * Grid layout manager that takes each position's span size from an optional provider, and catches
 * exceptions thrown during layout and vertical scrolling. Such exceptions are logged as warnings
 * rather than rethrown. Without a provider, each item takes one span.
 */
package com.bravimex.smartassist.features.mobileslimming.module.adapter.similarphotos.manager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bravimex.smartassist.base.log.LogUtil;

public class SimilarPhotoLayoutManager extends GridLayoutManager {

    public interface SpanSizeProvider {
        int getSpanSize2(int position);
    }

    /**
     * Read on every span lookup, so setting it after construction takes effect at the next layout
     * pass.
     */
    private SpanSizeProvider spanSizeProvider;

    public void setSpanSizeProvider(SpanSizeProvider provider) {
        this.spanSizeProvider = provider;
    }

    public SimilarPhotoLayoutManager(Context context, int spanCount, int orientation,
                                     boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);

        setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: with spanCount 4, a provider returning 4 for a header position gives it
                // a full row, while a null provider leaves every item in one cell.
                return spanSizeProvider != null ? spanSizeProvider.getSpanSize2(position) : 1;
            }
        });
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An exception from the grid layout is logged and swallowed, so this pass ends without
        // propagating it to RecyclerView.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            LogUtil.logWarn("SimilarPhotoLayoutManager","onLayoutChildren Exception:" + e.toString());
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler,
                                  RecyclerView.State state) {
        // Starts at 0 so that a failed scroll reports no pixels consumed to RecyclerView.
        int result = 0;
        try {
            result = super.scrollVerticallyBy(dy, recycler, state);
        } catch (Exception e) {
            LogUtil.logWarn("SimilarPhotoLayoutManager","scrollVerticallyBy Exception:" + e.toString());
        }
        return result;
    }
}
