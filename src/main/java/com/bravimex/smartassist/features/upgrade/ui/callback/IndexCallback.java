/*
 * Single-method callback reporting a new integer index to its listener.
 */
package com.bravimex.smartassist.features.upgrade.ui.callback;

public interface IndexCallback {

    void onIndexChanged(int nIndex);
}
