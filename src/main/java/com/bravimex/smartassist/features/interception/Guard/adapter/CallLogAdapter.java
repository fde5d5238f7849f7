/*
 * Shows message records in a call-log style list, in one of two modes fixed at construction. In
 * normal mode, a long press on a row launches a selection screen through an implicit intent
 * action. In checkbox mode, each row's checkbox writes into the record's read flag and posts 2000
 * to the caller's handler. The adapter keeps its own list, filled through setItems.
 */
package com.bravimex.smartassist.features.interception.Guard.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.interception.Guard.BlockListManager;
import com.bravimex.smartassist.features.interception.Guard.model.MessageRecord;

import java.util.ArrayList;
import java.util.List;

public class CallLogAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private Handler handler;
    private List<MessageRecord> items;
    private BlockListManager store;
    private boolean showCheckBoxes = false;

    public CallLogAdapter(Context context, Handler handler, boolean showCheckBoxes) {
        this.context = context;
        // The adapter owns this list, so setItems can replace the contents without affecting the
        // caller's list.
        this.items = new ArrayList<MessageRecord>();
        this.inflater = LayoutInflater.from(context);
        this.handler = handler;
        this.showCheckBoxes = showCheckBoxes;
        this.store = new BlockListManager(context);
    }

    public void setItems(List<MessageRecord> list) {
        this.items.clear();
        // A null or empty input simply leaves the adapter empty.
        if (list == null || list.size() == 0) {
            return;
        }
        this.items.addAll(list);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CallLogAdapter.ViewHolder holder = null;
        if (convertView == null) {
            // Inflating without a parent means the root layout parameters from the item XML are
            // not applied.
            convertView = inflater.inflate(R.layout.guard_callloglist_item, null);
            holder = new CallLogAdapter.ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.calllog_name);
            holder.numberView = (TextView) convertView.findViewById(R.id.calllog_number);
            holder.locationView = (TextView) convertView.findViewById(R.id.calllog_location);
            holder.timeView = (TextView) convertView.findViewById(R.id.calllog_time);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.calllog_status);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LogUtil.logWarn("CallSafeFragment", "getView()>>>>>position:" + position);

        MessageRecord record = items.get(position);

        holder.nameView.setText(record.getName());
        holder.numberView.setText(record.getNumber());

        holder.timeView.setText(record.getSender());

        // The checkbox is hidden entirely (GONE, not INVISIBLE) outside checkbox mode, so it takes
        // no space in the row.
        holder.checkBox.setVisibility(showCheckBoxes ? View.VISIBLE : View.GONE);
        // By default the content goes in the location line. For flagged records it moves into the
        // number line instead, and the location line is blanked.
        holder.locationView.setText(record.getContent());
        if (record.isFlagged()) {
            // TextUtils.isEmpty covers both null and "". Either case shows the "unknown location"
            // string in place of the number.
            if (TextUtils.isEmpty(record.getContent())) {
                holder.numberView.setText(this.context.getString(R.string.guard_call_location_unkown));
            } else {
                holder.numberView.setText(record.getContent());
            }
            holder.locationView.setText("");
        }

        // Only one kind of listener is bound per mode. A long press does nothing in checkbox mode,
        // and the checkbox gets no listener in normal mode.
        if (!showCheckBoxes) {
            bindLongClickListener(convertView, record, position);
        } else {
            // The new listener is attached before setChecked so that any change fired by
            // setChecked updates this row's record, not the record a recycled view showed before.
            // When the state actually changes, that also posts 2000.
            bindCheckListener(holder.checkBox, record, position);
            holder.checkBox.setChecked(record.isRead());
        }

        return convertView;

    }

    private void bindCheckListener(CheckBox checkBox, final MessageRecord record, final int position) {
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The record itself carries the selection, so the adapter keeps no separate set of
                // checked positions.
                record.setRead(isChecked);
                // Only the message code 2000 is sent, with no position or record. The handler's
                // owner must inspect the records to see what changed.
                handler.sendEmptyMessage(2000);
            }
        });
    }

    private void bindLongClickListener(View view, final MessageRecord record, final int position) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // An implicit intent with a custom action starts the selection screen. Whichever
                // activity declares that action receives it.
                Intent intent = new Intent("com.bravimex.cleanassist.interception.GUARD_SELECT_CALLLOG");
                context.startActivity(intent);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });

    }

    /**
     * Holds the row's child views in its tag so recycled rows are rebound without fresh lookups.
     */
    private static class ViewHolder {
        TextView nameView;
        TextView numberView;
        TextView timeView;
        TextView locationView;
        CheckBox checkBox;
    }
}
