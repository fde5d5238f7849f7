package com.bravimex.smartassist.features.upgrade.core.download;

public interface TaskListener {
    /**
     * 任务大小
     */
    public void onSizeChanged(long size);

    /**
     * 任务进度
     */
    public void onProgress(long current, long total);

    /**
     * 任务结束
     * 
     * @param stopStatus
     *            true 正常完成， false 异常结束
     */
    public void onFinished(boolean stopStatus, boolean isFileNotExist);

    /**
     * 任务状态改变
     */
    public void onStatusChanged(int status);
}
