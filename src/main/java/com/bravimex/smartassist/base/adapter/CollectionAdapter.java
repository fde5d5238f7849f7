/*
 * Serves the elements of a ResponseList to an Android list or grid view, casting each one to
 * Request. Item ids are the positions, and views are returned as passed in.
 */
package com.bravimex.smartassist.base.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bravimex.smartassist.base.model.Request;
import com.bravimex.smartassist.base.model.ResponseList;

/**
 * A ResponseList based adapter.
 * <P>Its items are the elements of the set ResponseList.
 */
public class CollectionAdapter extends BaseAdapter {
    protected ResponseList list;

    public Object getItem(int i) {
        return getRequest(i);
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        return view;
    }

    public void setList(ResponseList list){
        this.list=list;
    }

    public int getCount() {
        // setList must be called first, because a null list here throws NullPointerException.
        return list.size();
    }

    public Request getRequest(int i) {
        return (Request) list.get(i);
    }

    public long getItemId(int i) {
        return (long) i;
    }

    public CollectionAdapter() {
    }
}
