package com.bravimex.smartassist.features.upgrade.widget.callback;

/**
 * Answer of the update prompt: onConfirm for "update now", onCancel for "update later".
 */
public interface ConfirmCallback {
    void onConfirm();

    void onCancel();
}
