/*
 * Generic RecyclerView holder whose constructor inflates the given layout as its item view; both
 * bind overloads do nothing here, so any binding of a T model to the view comes from code that
 * overrides them.
 */
package com.bravimex.smartassist.features.mobileslimming.module.adapter.similarphotos.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class SimilarPhotoViewHolder<T> extends RecyclerView.ViewHolder {

    public SimilarPhotoViewHolder(int layoutId, ViewGroup parent, int gridSize) {
        // Inflated with attachToRoot false because RecyclerView adds item views to the parent
        // itself.
        super(((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(layoutId, parent, false));
    }

    public void bind(T model, int position, boolean isChecked) {
    }

    public void bind(T model, int position) {
    }

}
