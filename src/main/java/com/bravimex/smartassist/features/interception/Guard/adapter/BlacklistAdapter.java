/*
 * Supplies list rows for blocked keyword rules, each showing the rule text, a secondary label line
 * and a remove button. The adapter keeps its own private list, which setItems clears and refills.
 * setItems does not call notifyDataSetChanged, so callers must do so after it. getView binds each
 * row, and the remove button's click deletes the rule through BlockListManager, drops it from the
 * local list, refreshes the view and shows a confirmation toast.
 */
package com.bravimex.smartassist.features.interception.Guard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.interception.Guard.BlockListManager;
import com.bravimex.smartassist.features.interception.Guard.model.KeywordRule;
import com.bravimex.smartassist.features.interception.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class BlacklistAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<KeywordRule> items;
    private BlockListManager store;

    public BlacklistAdapter(Context context, List<KeywordRule> list) {
        this.context = context;
        // A private list lets setItems clear and refill the contents without touching the list the
        // caller passed in.
        this.items = new ArrayList<KeywordRule>();
        setItems(list);
        inflater = LayoutInflater.from(context);
        store = new BlockListManager(context);

    }

    public void setItems(List<KeywordRule> list) {
        this.items.clear();
        // A null or empty input leaves the adapter empty instead of failing.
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
    public Object getItem(int position) {
        return items.get(position);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        BlacklistAdapter.ViewHolder holder = null;
        if (convertView == null) {
            // Because no parent is given, the layout parameters on the item layout's root are
            // ignored, and the ListView supplies its own.
            convertView = inflater.inflate(R.layout.guard_blacklist_item, null);
            holder = new BlacklistAdapter.ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.blacklist_name);
            holder.numberView = (TextView) convertView.findViewById(R.id.blacklist_number);
            holder.removeButton = (Button) convertView.findViewById(R.id.blacklist_remove);

            convertView.setTag(holder);
        } else {
            holder = (BlacklistAdapter.ViewHolder) convertView.getTag();
        }
        KeywordRule record = items.get(position);

        holder.nameView.setText(record.getText());
        // The second line falls back to the "unknown location" string when the label is missing or
        // identical to the rule text, so the same text is never shown twice in one row.
        if (record.getLabel() == null || record.getLabel().equals(record.getText())) {
            holder.numberView.setText(R.string.guard_call_location_unkown);
        } else {
            holder.numberView.setText(record.getLabel());
        }

        holder.removeButton.setText(R.string.guard_blacklist_remove);
        // The listener is rebound on every call because a recycled row would otherwise still carry
        // the click handler for the record it showed before.
        bindRemoveListener(holder.removeButton, record, position);
        return convertView;

    }

    private void bindRemoveListener(View removeButton, final KeywordRule record, final int position) {
        removeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtil.logError("BlackListFragment", "addViewListener()>>>>>>>>>>>>position:" + position);
                // The rule is removed from the store first and unconditionally. The local removal
                // that follows is guarded separately.
                BlacklistAdapter.this.store.removeBlacklistNumber(record);
                // The position was captured when the row was bound, so the bounds check skips the
                // local removal if it no longer exists. For example, position 3 is skipped once
                // only 3 items remain.
                if (position < BlacklistAdapter.this.getCount()) {
                    BlacklistAdapter.this.items.remove(position);
                    BlacklistAdapter.this.notifyDataSetChanged();
                }
                ToastUtil.showToast(context, R.string.guard_blacklist_remove_succeed);
            }
        });

    }

    /**
     * Holds the row's child views in the row tag so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        TextView nameView;
        TextView numberView;
        Button removeButton;

    }
}
