/*
 * Callback receiving the index of a selected tab.
 */
package com.bravimex.smartassist.features.mobileslimming.module.listener;

public interface OnTabSelectedListener {
    void onTabSelected(int index);
}
