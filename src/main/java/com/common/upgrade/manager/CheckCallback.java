/*
 * Receives a background check's outcome with its cache id, or an error text.
 */
package com.common.upgrade.manager;

public interface CheckCallback {
    void onCheckFinished(boolean haveNewVersion, long id);
    void onError(String message);
}
