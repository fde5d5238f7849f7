package com.bravimex.smartassist.features.memoryspeedup.listener;

import com.bravimex.smartassist.features.memoryspeedup.model.AppInfo;

/**
 * Check changes of the memory list rows: the running-app rows report onItemCheckChanged, the
 * add-to-white-list rows report onItemClick. Each screen overrides the one it shows.
 */
public interface MemoryItemListener {
    default void onItemCheckChanged(AppInfo appInfo, boolean isChecked) {
    }

    default void onItemClick(AppInfo appInfo, boolean isChecked) {
    }
}
