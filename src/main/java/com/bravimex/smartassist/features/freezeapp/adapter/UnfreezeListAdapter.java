/*
 * Binds the rows for apps that are not frozen. It uses the same row layout and check box callback
 * as FreezeListAdapter, but without the frozen-period text. Each row shows the app's label and
 * icon, with the check box set from its frozen flag. Ticking the box passes the app, the new
 * checked state and the position to the FreezeCallback stored by setList.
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

public class UnfreezeListAdapter extends InflaterAdapter {
    private Context context;

    public UnfreezeListAdapter(Context context) {
        super(context);
        this.context = context;

    }

    private FreezeCallback listener;
    public void setList(FreezeCallback listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getInflater().inflate(R.layout.freeze_list_item, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.name = (TextView) convertView.findViewById(R.id.app_name);
            holder.period = (TextView) convertView.findViewById(R.id.tv_period);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            // The period view is hidden once, when the row is inflated; recycled rows come only
            // from this adapter, so it stays hidden.
            holder.period.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The row data comes from the base adapter's list, cast to AppInfo, so that list must hold
        // only AppInfo items.
        final AppInfo appInfo = (AppInfo) getList().get(position);
        holder.name.setText(appInfo.getLabel());
        holder.icon.setImageDrawable(appInfo.getIcon());
        holder.checkBox.setChecked(appInfo.isFrozen());

        //Click to freeze|unfreeze
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                // Without a callback, a click only toggles the check box, and the app's frozen
                // flag is left as it was.
                if(listener != null){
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
