/*
 * Single-method, argument-free callback invoked to report a confirmation.
 */
package com.bravimex.smartassist.features.upgrade.ui.callback;

public interface SimpleCallback {

    void onConfirm();
}
