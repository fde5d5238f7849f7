package com.bravimex.smartassist.features.memoryspeedup.model;

import android.content.Context;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.cleanup.list.item.BaseItem;
import com.bravimex.smartassist.features.cleanup.list.item.ItemHolder;

/**
 * The single row shown on the speed-up screen when no app is running.
 */
public class EmptyProcessItem extends BaseItem<String> {

    public EmptyProcessItem(Context context) {
        super(context.getString(R.string.memory_su_no_running_app), null);
    }

    @Override
    protected int computeLayoutId() {
        return R.layout.memory_su_empty_item;
    }

    @Override
    public void bind(ItemHolder holder) {
        holder.setText2(R.id.memory_su_empty_text, data);
    }
}
