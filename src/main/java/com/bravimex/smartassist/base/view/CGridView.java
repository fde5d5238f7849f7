/*
 * Base grid that shows a ResponseList through an InflaterAdapter and reports item taps as
 * PayloadEvents to a single registered PayloadListener. Loaded data arrives through dataCallback.
 * The first successful response installs the list and attaches the adapter, and later ones refill
 * that same list in place. viewAdapter must be non-null before a response reaches dataCallback,
 * because the callback calls methods on it.
 */
package com.bravimex.smartassist.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bravimex.smartassist.base.adapter.InflaterAdapter;
import com.bravimex.smartassist.base.listener.PayloadEvent;
import com.bravimex.smartassist.base.model.ResponseList;
import com.bravimex.smartassist.base.model.event.ResponseEvent;
import com.bravimex.smartassist.base.model.event.ResponseListener;
import com.bravimex.smartassist.base.listener.PayloadListener;

@SuppressLint(value = "NewApi")
public abstract class CGridView extends GridView {
    protected ResponseList items;
    protected InflaterAdapter viewAdapter;
    private PayloadListener itemSelectEventListener;

    public PayloadListener getOnItemSelectEventListener() {
        return itemSelectEventListener;
    }

    public void setOnItemSelectEventListener(PayloadListener itemSelectEventListener) {
        this.itemSelectEventListener = itemSelectEventListener;
    }

    public CGridView(Context context) {
        super(context);
        // Field initializers run after super() returns, so onItemClickListener is already assigned
        // by this point.
        this.setOnItemClickListener(onItemClickListener);
    }

    public CGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnItemClickListener(onItemClickListener);
    }

    public CGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Looks up the tapped row in items by position; the event's source is this listener object,
     * not the grid.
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

    protected ResponseListener dataCallback = new ResponseListener() {

        @Override
        public void invoke(ResponseEvent event) {
            // Error responses are ignored, so the rows already shown stay on screen.
            if (!event.error) {
                InflaterAdapter adapter = CGridView.this.getViewAdapter();
                // After the first load, items is the list that was given to setList, so clearing
                // and refilling it in place and then notifying updates the adapter without
                // attaching it again.
                if (adapter.getList() != null) {
                    items.clear();
                    for (int i = 0; i < event.list.size(); i++) {
                        items.add(event.list.get(i));
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // First load: adopt the response list as items, give it to the adapter, and
                    // attach the adapter to the grid.
                    items = event.list;
                    adapter.setList(items);
                    CGridView.this.setAdapter(adapter);
                }
            }
        }
    };

    public InflaterAdapter getViewAdapter() {
        return viewAdapter;
    }

}
