/*
 * Drives a RecyclerView from a tree of BaseItem rows by keeping a flat displayItems list of the
 * rows currently shown. In SHOW_ALL mode the constructor flattens each top-level ExpandableItem
 * with its visible children once, and clicks never change the list. In the other modes
 * displayItems is the caller's list itself, and a click on an expandable row splices that row's
 * visible children in or out right after it. Each row's layout id doubles as its view type, so
 * createHolder inflates that layout, and bindItem hands the adapter to the item as its
 * AdapterCallback before the item binds its views.
 */
package com.bravimex.smartassist.features.cleanup.list.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bravimex.smartassist.features.cleanup.list.item.AdapterCallback;
import com.bravimex.smartassist.features.cleanup.list.item.BaseItem;
import com.bravimex.smartassist.features.cleanup.list.item.ExpandableItem;
import com.bravimex.smartassist.features.cleanup.list.item.ItemHolder;

import java.util.ArrayList;
import java.util.List;

public class ExpandableAdapter<T extends BaseItem> extends RecyclerView.Adapter
        implements AdapterCallback {

    /**
     * Flat list of rows in adapter order; RecyclerView positions index straight into it, so each
     * insert or removal must be followed by a notify call.
     */
    protected List<T> displayItems;

    protected ShowMode showMode;

    protected Context context;

    private List<T> items;

    /**
     * SHOW_ALL flattens without checking the group's own expanded flag, and goes only two levels
     * deep: a group with children A and B, where B is expanded with child C, yields group, A, B,
     * C.
     */
    public ExpandableAdapter(Context context, List<T> items, ShowMode showMode) {
        this.showMode = showMode;
        this.context = context;
        this.items = items;
        if (items == null) {
            items = new ArrayList<>();
        }
        if (showMode == ShowMode.SHOW_ALL) {
            displayItems = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                T item = items.get(i);
                displayItems.add(item);
                if (item instanceof ExpandableItem) {
                    //noinspection unchecked
                    List<BaseItem> children =
                            ((ExpandableItem) item).getVisibleChildren(showMode);
                    displayItems.addAll((List<T>) children);
                }
            }
        } else {
            // Shares the caller's list, or a fresh empty one when null was passed, so later
            // expands and collapses edit that list in place.
            displayItems = items;
        }
    }

    /**
     * An empty list or a position at or past the end is ignored; non-expandable rows fall through
     * with no change.
     */
    private void toggleExpand(int position) {
        if (displayItems == null ||
                displayItems.isEmpty() ||
                displayItems.size() <= position) {
            return;
        }

        BaseItem item = displayItems.get(position);
        if (item instanceof ExpandableItem && ((ExpandableItem) item).isExpandable()) {
            ExpandableItem expandableItem = (ExpandableItem) item;
            boolean isExpanded = expandableItem.isExpanded();
            // Fetched before the state flips: on collapse it names the rows to remove, on expand
            // the rows to insert. Under SHOW_COLLAPSE_CHILDS this call also collapses the expanded
            // children it lists.
            List list = expandableItem.getVisibleChildren(showMode);
            if (isExpanded) {
                // removeAll matches by equals, so every equal element anywhere in displayItems is
                // removed, not only the rows right after position.
                displayItems.removeAll(list);
                expandableItem.onCollapse();
                expandableItem.setExpanded(false);
            } else {
                // Children go directly after the parent: expanding row 2 with 3 visible children
                // places them at 3, 4 and 5 and shifts later rows down by 3.
                displayItems.addAll(position + 1, list);
                expandableItem.onExpand();
                expandableItem.setExpanded(true);
            }
            // A full refresh, because the row count changed and every position after the parent
            // moved.
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
                                                      int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        bindItem(itemHolder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    BaseItem item = displayItems.get(position);
                    // A span size of 0 means the row fills the grid width: with span count 4, an
                    // item returning 0 takes 4 spans, one returning 2 takes 2.
                    if (item.getSpanSize() == 0) {
                        return gridLayoutManager.getSpanCount();
                    } else {
                        return item.getSpanSize();
                    }
                }
            });
        }
    }

    /**
     * 如果想自定义Holder(使用ViewHodler)，可以重写此方法
     *
     * @param parent   RecyclerView
     * @param viewType ViewType
     */
    public ItemHolder createHolder(ViewGroup parent, int viewType) {
        return ItemHolder.create(context, parent, viewType);
    }

    /**
     * The adapter is attached to the item on every bind so the item can find and refresh its own
     * row. The click listener uses the holder's current layout position for toggling but passes
     * dispatchClick the position captured at bind time.
     */
    public void bindItem(final ItemHolder holder, final int position) {
        final BaseItem item = displayItems.get(position);
        item.setAdapter(this);
        item.bind(holder);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling runs before the item's own click handler, so that handler already sees
                // the new expanded state.
                if (showMode != ShowMode.SHOW_ALL) {
                    toggleExpand(holder.getLayoutPosition());
                }
                item.dispatchClick(position);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id serves as view type, so createHolder receives a layout resource to
        // inflate; getLayoutId throws when it is 0.
        return displayItems.get(position).getLayoutId();
    }

    @Override
    public int getItemCount() {
        return displayItems == null ? 0 : displayItems.size();
    }

    @Override
    public int indexOf(Object item) {
        // Lets an item find its current row for a targeted notifyItemChanged; -1 when the item is
        // not shown.
        return displayItems.indexOf(item);
    }
}
