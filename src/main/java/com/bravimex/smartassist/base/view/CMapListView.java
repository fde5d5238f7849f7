/*
 * List view base whose rows come from a ParamMap, with row taps reported as PayloadEvents to a
 * single registered PayloadListener. Unlike the response-backed views, it has no data callback.
 * Its items and viewAdapter are protected fields left for subclasses to fill. items must be set
 * before a row is tapped while a listener is registered.
 */
package com.bravimex.smartassist.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravimex.smartassist.base.adapter.ListAdapter;
import com.bravimex.smartassist.base.listener.PayloadEvent;
import com.bravimex.smartassist.base.listener.PayloadListener;
import com.bravimex.smartassist.base.model.ParamMap;

public abstract class CMapListView extends ListView {
    protected ParamMap items;
    protected ListAdapter viewAdapter;
    private PayloadListener itemSelectEventListener;

    public PayloadListener getOnItemSelectEventListener() {
        return itemSelectEventListener;
    }

    public void setOnItemSelectEventListener(PayloadListener itemSelectEventListener) {
        this.itemSelectEventListener = itemSelectEventListener;
    }

    public CMapListView(Context context) {
        // Delegates with no attributes, so the two-argument constructor installs the click
        // listener.
        this(context, null);
    }

    public CMapListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Field initializers run right after super() returns, so onItemClickListener is already
        // assigned here.
        this.setOnItemClickListener(onItemClickListener);
    }

    public CMapListView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CMapListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Fetches the entry for the tapped position from items; the event's source is this listener
     * object, not the view.
     */
    protected OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (itemSelectEventListener != null) {
                PayloadEvent event = new PayloadEvent(this, items.get(position));
                itemSelectEventListener.invoke(event);
            }

        }
    };

    public ListAdapter getViewAdapter() {
        return viewAdapter;
    }
}
