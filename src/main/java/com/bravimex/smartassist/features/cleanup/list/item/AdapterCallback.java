/*
 * Adapter operations an item may call to find and redraw its rows.
 */
package com.bravimex.smartassist.features.cleanup.list.item;

public interface AdapterCallback {
    int indexOf(Object item);

    void notifyItemChanged(int index);

    void notifyDataSetChanged();
}
