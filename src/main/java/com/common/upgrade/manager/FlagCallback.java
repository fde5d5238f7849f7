package com.common.upgrade.manager;

/**
 * 用来返回是否正在下载
 */
public interface FlagCallback {
    /**
     * 返回是否在下载
     *
     * @param isDownInProgress
     */
    void onResult(boolean isDownInProgress);
}
