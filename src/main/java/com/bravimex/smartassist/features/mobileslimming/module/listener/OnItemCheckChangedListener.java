/*
 * Callback reporting one item's checked state, its position and a request code.
 */
package com.bravimex.smartassist.features.mobileslimming.module.listener;

/**
 * 类描述：单个选项按钮点击的回调
 */

public interface OnItemCheckChangedListener {

    void onItemCheckChanged(Boolean isChecked,int position,int requestCode);

}
