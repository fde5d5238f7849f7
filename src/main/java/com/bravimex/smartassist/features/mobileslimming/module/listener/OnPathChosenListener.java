/*
 * Callback that receives a chosen path as a string.
 */
package com.bravimex.smartassist.features.mobileslimming.module.listener;

public interface OnPathChosenListener {
    void onPathChosen(String path);
}
