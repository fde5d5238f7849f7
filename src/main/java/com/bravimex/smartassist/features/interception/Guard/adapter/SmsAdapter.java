/*
 * Lists blocked SMS records and lets one row at a time expand to reveal recovery and delete
 * actions. Row views are built once per position and kept in viewCache instead of being recycled.
 * This lets toggleExpanded hold on to an expanded row's view and collapse it later. In normal
 * mode, recovery passes the record to SmsInfoDispatcher with the current SmsBlockService. Both
 * recovery and delete remove the record through BlockListManager and post 1000 to the handler. In
 * checkbox mode, checks write the record's read flag and post 2000.
 */
package com.bravimex.smartassist.features.interception.Guard.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.interception.Guard.BlockListManager;
import com.bravimex.smartassist.features.interception.Guard.aidl.SmsBlockService;
import com.bravimex.smartassist.features.interception.Guard.model.CallLogRecord;
import com.bravimex.smartassist.features.interception.utils.SmsInfoDispatcher;

import java.util.HashMap;
import java.util.List;

public class SmsAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private Handler handler;
    private List<CallLogRecord> items;
    /**
     * The view and position of the last toggled row, used to collapse it when another row is
     * toggled. The position starts at 0 while the view is null.
     */
    private View expandedView;
    private int expandedPosition;
    private BlockListManager store;
    private SmsBlockService listener = null;
    /**
     * Cached row views, keyed by list position. Entries are never removed in the code shown, so a
     * position keeps its view even when the record at that position changes. The view is then
     * rebound with the new record's data.
     */
    private HashMap<Integer, View> viewCache = new HashMap<Integer, View>();
    private boolean showCheckBoxes = false;


    public SmsAdapter(Context context, List<CallLogRecord> items, Handler handler, SmsBlockService listener, boolean showCheckBoxes) {
        this.context = context;
        // The list is held by reference, so changes the caller makes to it show up on the next
        // redraw.
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.handler = handler;
        this.listener = listener;
        this.showCheckBoxes = showCheckBoxes;
        this.store = new BlockListManager(context);
    }

    /**
     * The recovery click reads this field when it runs, not when it is bound, so a new listener
     * also applies to buttons bound earlier.
     */
    public void setListener(SmsBlockService listener) {
        this.listener = listener;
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
    public View getView(int position, View convertView, ViewGroup arg2) {

        // Item views are cached per position instead of being recycled
        convertView = viewCache.get(position);
        // The recycled view passed in is replaced by the cached view for this position, so each
        // position always gets back the same view object.
        SmsAdapter.ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.guard_smslist_item, null);
            holder = new SmsAdapter.ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.smslist_name);
            holder.bodyView = (TextView) convertView.findViewById(R.id.smslist_body);
            holder.dateView = (TextView) convertView.findViewById(R.id.smslist_date);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.smslist_status);
            holder.actionView = convertView.findViewById(R.id.smslist_action);
            holder.recoveryButton = (Button) convertView.findViewById(R.id.smslist_recovery);
            holder.deleteButton = (Button) convertView.findViewById(R.id.smslist_delete);

            // Caching happens only on first creation. Later calls for this position go through the
            // else branch and reuse the stored tag.
            viewCache.put(position, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CallLogRecord record = items.get(position);

        holder.nameView.setText(record.getDisplayName()); // name
        holder.bodyView.setText(record.getNumber()); // body
        holder.dateView.setText(record.getName());
        // Outside checkbox mode the checkbox is removed from the layout entirely (GONE).
        holder.checkBox.setVisibility(showCheckBoxes ? View.VISIBLE : View.GONE);

        if (!showCheckBoxes) {
            bindRecoveryListener(holder.recoveryButton, record, position);
            bindDeleteListener(holder.deleteButton, record, position);
        } else {
            // The listener is attached before setChecked, so a state change fired here updates
            // this record and posts 2000.
            bindCheckListener(holder.checkBox, record, position);
            holder.checkBox.setChecked(record.isRead());
        }


        return convertView;
    }

    /**
     * Expects a view whose tag is this adapter's ViewHolder, that is, a view returned by getView.
     * Expanding shows the action bar and lets the body run to 20 lines; collapsing hides the
     * actions and caps the body at 2 lines. For example, tapping row 2 expands it. Tapping row 5
     * then collapses row 2 and expands row 5. Tapping row 5 again collapses it.
     */
    public void toggleExpanded(View view, int position) {
        LogUtil.logError("SmsSafeFragment", "changeImageVisable()>>>>>position:" + position);
        // The previous row is collapsed only when a different position is toggled. The same
        // position falls through to the toggle below, which closes it.
        if (this.expandedView != null && this.expandedPosition != position) {
            SmsAdapter.ViewHolder vh = (SmsAdapter.ViewHolder) this.expandedView.getTag();
            switch (vh.actionView.getVisibility()) {
                case View.VISIBLE:
                    vh.actionView.setVisibility(View.GONE);
                    vh.bodyView.setMaxLines(2);
                    break;
                case View.GONE:
                    break;
            }
        }
        // The new position and view are recorded before toggling, so the next call compares
        // against this row.
        this.expandedPosition = position;
        this.expandedView = view;
        SmsAdapter.ViewHolder vh = (SmsAdapter.ViewHolder) view.getTag();
        LogUtil.logError("SmsSafeFragment", "changeImageVisable()>>>>>Visibility:" + vh.actionView.getVisibility());
        // The new state is the opposite of the current visibility of the action view. An INVISIBLE
        // action view matches neither case and is left unchanged.
        switch (vh.actionView.getVisibility()) {
            case View.VISIBLE:
                vh.actionView.setVisibility(View.GONE);
                vh.bodyView.setMaxLines(2);
                break;
            case View.GONE:
                vh.actionView.setVisibility(View.VISIBLE);
                vh.bodyView.setMaxLines(20);
                break;
        }
    }

    private void bindCheckListener(CheckBox checkBox, final CallLogRecord record, final int position) {
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                record.setRead(isChecked);
                handler.sendEmptyMessage(2000);
            }
        });
    }

    private void bindRecoveryListener(View recoveryButton, final CallLogRecord record, final int position) {
        recoveryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The record is dispatched through the service before it is removed from the
                // blocked store.
                SmsInfoDispatcher.dispatchSmsInfo(record, listener);
                SmsAdapter.this.store.removeBlockedSms(record);
                // The adapter never changes items itself. Posting 1000 leaves the reload to the
                // handler's owner.
                SmsAdapter.this.handler.sendEmptyMessage(1000);
            }
        });
    }

    private void bindDeleteListener(View deleteButton, final CallLogRecord record, final int position) {
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SmsAdapter.this.store.removeBlockedSms(record);
                // Deletion drops the record from the store without dispatching it. The list
                // updates only if the owner reloads in response to 1000.
                SmsAdapter.this.handler.sendEmptyMessage(1000);
            }
        });
    }

    private static class ViewHolder {
        TextView nameView;
        TextView bodyView;
        TextView dateView;
        View actionView;
        CheckBox checkBox;
        Button recoveryButton;
        Button deleteButton;
    }
}
