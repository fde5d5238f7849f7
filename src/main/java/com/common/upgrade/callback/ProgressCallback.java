/*
 * Listener handed to the download task to receive progress updates and integer failure codes.
 */
package com.common.upgrade.callback;

public interface ProgressCallback {
    void onProgress(int progress);

    void onFailure(int failCode);
}
