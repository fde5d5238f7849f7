/*
 * Binds the frozen-app rows: each row shows an app's label and icon, a check box set from its
 * frozen flag, and how long it has been frozen. Ticking the box passes the app, the new checked
 * state and the row position to a FreezeCallback set through setList. The frozen period is split
 * against the current time by FreezeUtil, which also picks the text resource.
 */
package com.bravimex.smartassist.features.freezeapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.adapter.InflaterAdapter;
import com.bravimex.smartassist.features.freezeapp.model.AppInfo;
import com.bravimex.smartassist.features.freezeapp.util.FreezeCallback;
import com.bravimex.smartassist.features.freezeapp.util.FreezeUtil;

public class FreezeListAdapter extends InflaterAdapter {
    /**
     * Kept for looking up the period strings in getView.
     */
    private Context context;

    public FreezeListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    private FreezeCallback listener;
    /**
     * Stores the callback, not a list; until it is set, clicks only toggle the box.
     */
    public void setList(FreezeCallback listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a new view is inflated and its child views are cached in a ViewHolder
        // tag only when no view is passed in.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getInflater().inflate(R.layout.freeze_list_item, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.name = (TextView) convertView.findViewById(R.id.app_name);
            holder.period = (TextView) convertView.findViewById(R.id.tv_period);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AppInfo appInfo = (AppInfo) getList().get(position);
        holder.name.setText(appInfo.getLabel());
        holder.icon.setImageDrawable(appInfo.getIcon());
        holder.checkBox.setChecked(appInfo.isFrozen());

        //set freeze duration
        int[] freezeTime = FreezeUtil.splitDuration(appInfo.getFreezeTime(), System.currentTimeMillis());
        int periodRes = FreezeUtil.getPeriodStringRes(freezeTime[0], freezeTime[1]);
        if(freezeTime[0] == 0){         // unit 0: the string takes no count
            holder.period.setText(context.getString(periodRes));
        }else{
            holder.period.setText(String.format(context.getString(periodRes),freezeTime[1]));
        }

        //Click to freeze|unfreeze
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                if(listener != null){
                    // isChecked already shows the state after the click, so the callback gets the
                    // value the user just chose.
                    listener.onCheckChanged(appInfo, checkBox.isChecked(), position);
                }
            }
        });
        return convertView;
    }

    public final static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView period;
        CheckBox checkBox;
    }
}
