/*
 * Binds one AppInfo into the app row and keeps the row's check box and the AppInfo's checked flag
 * in step. Each user change is written back to the AppInfo first and then, when a listener is set,
 * forwarded to it.
 */
package com.bravimex.smartassist.features.memoryspeedup.model;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.cleanup.list.item.BaseItem;
import com.bravimex.smartassist.features.cleanup.list.item.ItemHolder;
import com.bravimex.smartassist.features.cleanup.util.CleanupUtils;
import com.bravimex.smartassist.features.memoryspeedup.listener.MemoryItemListener;

/**
 * Row of a running app on the speed-up screen: icon, label, memory size and a check box that
 * reports to onItemCheckChanged.
 */
public class WhiteListItem extends BaseItem<AppInfo> {
    /**
     * May stay null, in which case check changes only update the AppInfo.
     */
    private MemoryItemListener checkListener;

    public WhiteListItem(AppInfo data, Context context) {
        super(data, null);
    }

    public void setCheckListener(MemoryItemListener checkListener) {
        this.checkListener = checkListener;
    }

    @Override
    protected int computeLayoutId() {
        return R.layout.memory_su_app_item;
    }

    @Override
    public void bind(ItemHolder holder) {
        holder.setImageDrawable2(R.id.memory_su_item_icon, data.getIcon());
        holder.setText2(R.id.memory_su_item_label, data.getLabel());
        // Cached apps carry no size, so the size is shown only when known.
        holder.setVisible(R.id.memory_su_item_size, data.getSize() > 0);
        holder.setText2(R.id.memory_su_item_size, CleanupUtils.formatSize(data.getSize()));
        CheckBox checkBox = holder.findView(R.id.memory_su_item_check);
        // The old listener is removed before setChecked so that restoring the state of a reused
        // holder cannot fire the previous row's listener and overwrite another AppInfo's flag.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(data.isChecked());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The model is updated before the listener runs, so the listener already sees the
                // new flag in the AppInfo.
                data.setChecked(isChecked);
                if (checkListener != null) {
                    checkListener.onItemCheckChanged(data, isChecked);
                }
            }
        });
    }
}
