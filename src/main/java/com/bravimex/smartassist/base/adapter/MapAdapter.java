package com.bravimex.smartassist.base.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bravimex.smartassist.base.model.ParamMap;
import com.bravimex.smartassist.base.model.Request;

/**
 * An adapter backed by a ParamMap.
 * <P>Items are looked up in the map by their position.
 */

public class MapAdapter extends BaseAdapter {
    protected ParamMap data;

    public Object getItem(int i) {
        return getRequest(i);
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        return view;
    }

    public int getCount() {
        // A subclass must set data before the count is read; this class never assigns it.
        return data.size();
    }

    public Request getRequest(int i) {
        // The position is boxed and used as the map key.
        return (Request) data.get(i);
    }

    public long getItemId(int i) {
        return (long) i;
    }

    public MapAdapter() {
    }
}
