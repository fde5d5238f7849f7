/*
 * Callback for an item click, carrying its checked state and position.
 */
package com.bravimex.smartassist.features.mobileslimming.module.listener;

/**
 * 点击监听类
 */

public interface OnItemClickListener {
    void onItemClick(Boolean isChecked,int position);
}
