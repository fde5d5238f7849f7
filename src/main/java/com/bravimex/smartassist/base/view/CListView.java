/*
 * Base list view that shows a ResponseList through an InflaterAdapter and reports row taps as
 * PayloadEvents to a single registered PayloadListener. Data comes in through dataCallback. The
 * first successful response attaches the adapter with the response list, and later responses
 * refill that list in place. viewAdapter must be set before any response reaches dataCallback,
 * because the callback calls methods on it.
 */
package com.bravimex.smartassist.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravimex.smartassist.base.adapter.InflaterAdapter;
import com.bravimex.smartassist.base.listener.PayloadEvent;
import com.bravimex.smartassist.base.model.ResponseList;
import com.bravimex.smartassist.base.model.event.ResponseEvent;
import com.bravimex.smartassist.base.model.event.ResponseListener;
import com.bravimex.smartassist.base.listener.PayloadListener;

@SuppressLint(value = "NewApi")
public abstract class CListView extends ListView {
    protected ResponseList items;
    protected InflaterAdapter viewAdapter;
    private PayloadListener itemSelectEventListener;

    public PayloadListener getOnItemSelectEventListener() {
        return itemSelectEventListener;
    }

    public void setOnItemSelectEventListener(PayloadListener itemSelectEventListener) {
        this.itemSelectEventListener = itemSelectEventListener;
    }

    public CListView(Context context) {
        // Delegates to the two-argument constructor with no attributes, so the click listener is
        // installed there.
        this(context, null);
    }

    public CListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Field initializers have already run once super() returns, so onItemClickListener is
        // non-null here.
        this.setOnItemClickListener(onItemClickListener);
    }

    public CListView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Passes 0 as defStyleRes, so only the defStyleAttr style supplies defaults.
        this(context, attrs, defStyleAttr, 0);

    }

    public CListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Maps the tapped position to an entry in items; the event's source is this listener object,
     * not the list view.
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
            // A response flagged as an error is dropped and leaves the current rows unchanged.
            if (!event.error) {
                InflaterAdapter adapter = CListView.this.getViewAdapter();
                // After the first load, items and the adapter share one list, so copying the new
                // rows into it and notifying refreshes the view without calling setAdapter again.
                if (adapter.getList() != null) {
                    items.clear();
                    for (int i = 0; i < event.list.size(); i++) {
                        items.add(event.list.get(i));
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // First load: the response list becomes items and the adapter's list, and only
                    // now is the adapter attached.
                    items = event.list;
                    adapter.setList(items);
                    CListView.this.setAdapter(adapter);
                }
            }
        }
    };

    public InflaterAdapter getViewAdapter() {
        return viewAdapter;
    }
}
