package com.bravimex.smartassist.base.adapter;

import com.bravimex.smartassist.base.model.Request;

import java.util.List;

/**
 * A List based adapter.
 * <P>It reports no items while the list is not set.
 */
public abstract class ListAdapter extends MapAdapter {

    private List items;

    public Object getItem(int position) {
        return getRequest(position);
    }

    public int getCount() {
        return items == null? 0: items.size();
    }

    public Request getRequest(int position) {
        // With no list set, every position yields null; once set, an out-of-range position throws.
        return items == null? null: (Request) items.get(position);
    }

    public long getItemId(int position) {
        // All items share id 0.
        return 0;
    }
}
