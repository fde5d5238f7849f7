/*
 * Receives a text message that the upgrade flow delivers instead of showing a toast.
 */
package com.common.upgrade.callback;

public interface MessageCallback {
    public void onMessage(String text);
}
