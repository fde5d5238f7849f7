/*
 * Presents message records as checkable rows so the user can pick entries. Each checkbox's state
 * is stored in the record's read flag, so the caller reads the selection back from the same list
 * it passed in. The list is held by reference, not copied. Additions or removals made by the
 * caller appear after notifyDataSetChanged.
 */
package com.bravimex.smartassist.features.interception.Guard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.interception.Guard.model.MessageRecord;

import java.util.List;

public class BlacklistSelectAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<MessageRecord> items;

    public BlacklistSelectAdapter(Context context, List<MessageRecord> list) {
        // A null list would make getCount throw, because no copy or check is made here.
        this.items = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Passing the parent with attachToRoot false keeps the item layout's root layout
            // parameters, while leaving the ListView to attach the row.
            convertView = inflater.inflate(R.layout.guard_blacklist_select_item, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.guard_select_name);

            holder.numberView = (TextView) convertView.findViewById(R.id.guard_select_number);
            holder.timeView = (TextView) convertView.findViewById(R.id.guard_select_time);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.guard_select);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LogUtil.logError("BlackListSelectActivity", "position:" + position);
        MessageRecord record = items.get(position);

        holder.nameView.setText(record.getName());
        holder.numberView.setText(record.getNumber());
        // The third text line shows the record's sender value.
        holder.timeView.setText(record.getSender());

        // The checkbox reports through a click listener, not a checked-change listener, so this
        // programmatic setChecked does not write back into the record. Only a user tap does.
        holder.checkBox.setChecked(record.isRead());
        bindCheckListener(holder.checkBox, record, position);

        return convertView;
    }

    private void bindCheckListener(CheckBox checkBox, final MessageRecord record, final int position) {
        checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is only attached to the checkbox. The instanceof test just guards
                // the cast.
                if (v instanceof CheckBox) {
                    record.setRead(((CheckBox) v).isChecked());
                }

            }
        });
    }

    private static class ViewHolder {
        TextView nameView;
        TextView numberView;
        TextView timeView;
        CheckBox checkBox;
    }
}
