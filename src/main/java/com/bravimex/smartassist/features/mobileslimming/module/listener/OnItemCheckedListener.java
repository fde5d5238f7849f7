/*
 * Callback reporting the new checked state of a single item.
 */
package com.bravimex.smartassist.features.mobileslimming.module.listener;

/**
 * 单个item点击事件监听类
 */

public interface OnItemCheckedListener {
    void onItemChecked(boolean isChecked);
}
