package com.bravimex.smartassist.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.bravimex.smartassist.base.model.Request;
import com.bravimex.smartassist.base.model.ResponseList;

/**
 * A ResponseList based adapter.
 * <P>It keeps a LayoutInflater for subclasses to create their item views,
 * and reports no items while the list is not set.
 */
public abstract class InflaterAdapter extends CollectionAdapter {
    private LayoutInflater inflater;

    @Override
    public Object getItem(int i) {
        return getRequest(i);
    }

    protected LayoutInflater getInflater() {
        return inflater;
    }
    
    public ResponseList getList() {
        return list;
    }
    
    /**
     * The inflater is taken once from this context and reused by subclasses through getInflater.
     */
    public InflaterAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }
    
    @Override
    public void setList(ResponseList list) {
        this.list=list;
    }

    @Override
    public int getCount() {
		 // Reports zero until setList runs, so the adapter can be attached before data arrives.
		 return list==null? 0: list.size();
    }

    @Override
    public Request getRequest(int i) {
        return list==null? null: (Request) list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // All items share id 0.
        return 0;
    }
}
