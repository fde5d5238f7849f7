/*
 * Holds one text that starts as an empty string and is replaced by setDescription; bind writes
 * whatever text is held into the empty-row layout.
 */
package com.bravimex.smartassist.features.memoryspeedup.model;

import android.content.Context;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.cleanup.list.item.BaseItem;
import com.bravimex.smartassist.features.cleanup.list.item.ItemHolder;

/**
 * The single row shown when a white-list screen has no app to list.
 */
public class EmptyWhiteListItem extends BaseItem<String> {

    public EmptyWhiteListItem(Context context) {
        super("", null);
    }

    /**
     * Takes effect only on the next bind, so a row already on screen keeps its old text until it
     * is bound again.
     */
    public void setDescription(String description) {
        data = description;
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
