package com.bravimex.smartassist.features.memoryspeedup.model;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.cleanup.list.item.BaseItem;
import com.bravimex.smartassist.features.cleanup.list.item.ItemHolder;
import com.bravimex.smartassist.features.memoryspeedup.listener.MemoryItemListener;

/**
 * Row of an installed app that can be added to the white list; its check box reports to
 * onItemClick.
 */
public class AddWhiteListItem extends BaseItem<AppInfo> {
    private MemoryItemListener checkListener;

    public AddWhiteListItem(AppInfo data, Context context) {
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
        holder.setVisible(R.id.memory_su_item_size, false);
        CheckBox checkBox = holder.findView(R.id.memory_su_item_check);
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(data.isChecked());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                data.setChecked(isChecked);
                if (checkListener != null) {
                    checkListener.onItemClick(data, isChecked);
                }
            }
        });
    }
}
