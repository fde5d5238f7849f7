/*
 * Supplies a RecyclerView adapter skeleton: subclasses fill the shared item list while the object
 * is constructed and bind each row, and this class inflates one fixed row layout and sends row
 * clicks to a single listener. The constructor calls initItems and then rejects an empty list, so
 * a subclass must add at least one item there. Each ViewHolder looks up its arrow, progress, icon,
 * title and size views once. It switches between a loading look and a loaded look, and reports
 * clicks by adapter position.
 */
package com.bravimex.smartassist.features.mobileslimming.module.adapter.category;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AndroidRuntimeException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.mobileslimming.module.category.ModuleItem;

import java.util.ArrayList;

/**
 * mobile slimming recyclerView adapter
 */

public class BaseSlimmingAdapter extends RecyclerView.Adapter {
    protected Context context;
    /**
     * The field initializer runs before the constructor body, so initItems can add to this list
     * even though the base constructor calls it.
     */
    protected ArrayList<ModuleItem> slimmingItems = new ArrayList<>();
    private OnItemClickListener itemClickListener;

    public BaseSlimmingAdapter(Context context) {
        this.context = context;
        initItems();
        // Construction fails with a runtime exception when initItems added nothing, for example
        // when a subclass does not override it.
        if (slimmingItems == null || slimmingItems.size() == 0) {
            throw new AndroidRuntimeException("mMobileSlimmingInfoList can't be empty here");
        }
    }

    protected void initItems() {
    }

    /**
     * Each holder copies the listener when it is created, so set it before rows are first laid
     * out; holders created earlier keep the old listener.
     */
    protected void setItemClickListener(final OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when it moves and is stable only while the
        // list stays fixed.
        return position;
    }

    @Override
    public int getItemCount() {
        return (null != slimmingItems ? slimmingItems.size() : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createItemViewHolder.
        bindViewHolder((ViewHolder) holder, position);
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemLayout = LayoutInflater.from(context).inflate(R.layout.mobile_slimming_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemLayout, itemClickListener);
        return viewHolder;
    }

    public void bindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    protected void bindItem(ViewHolder holder, int position) {
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private OnItemClickListener clickListener;

        public View itemView;
        public ImageView arrowView;
        public ProgressBar progressBar;
        public ImageView iconView;
        public TextView titleView;
        public TextView sizeView;

        public ViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.itemView = itemView;
            clickListener = listener;
            arrowView = (ImageView) itemView.findViewById(R.id.item_arrow);
            progressBar = (ProgressBar) itemView.findViewById(R.id.item_progress);
            iconView = (ImageView) itemView.findViewById(R.id.itemt_icon);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            sizeView = (TextView) itemView.findViewById(R.id.item_size);
            itemView.setOnClickListener(this);
        }

        /**
         * showContent and showProgress are exact opposites, so either the progress bar or the
         * arrow and size pair is visible, never both.
         */
        public void showContent() {
            arrowView.setVisibility(View.VISIBLE);
            sizeView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        public void showProgress() {
            arrowView.setVisibility(View.GONE);
            sizeView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View view) {
            if (null != clickListener) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while a layout is
                // pending, so listeners must range-check the position.
                clickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
