/*
 * Callback receiving a boolean select-all state.
 */
package com.bravimex.smartassist.features.mobileslimming.module.listener;

/**
 * 点击全选按钮监听类
 */

public interface OnSelectAllListener {
    void onSelectAllChanged(boolean allChecked);
}
