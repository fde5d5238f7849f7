/*
 * Base RecyclerView adapter that forwards onCreateViewHolder and onBindViewHolder to the
 * overridable createHolder and bindHolder, and adds setAllChecked for select-all. Every default
 * does nothing: no holder, no binding, zero items and no select-all effect, so a subclass must
 * override getItemCount as well before any row appears.
 */
package com.bravimex.smartassist.features.mobileslimming.module.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bravimex.smartassist.features.mobileslimming.module.adapter.similarphotos.holder.SimilarPhotoViewHolder;

/**
 * 可全选列表adapter的超类.
 *
 */
public class CheckableAdapter extends RecyclerView.Adapter<SimilarPhotoViewHolder> {

    @Override
    public SimilarPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SimilarPhotoViewHolder createHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(SimilarPhotoViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(SimilarPhotoViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    // 全选或全不选
    public void setAllChecked(boolean isChecked) {

    }

}
