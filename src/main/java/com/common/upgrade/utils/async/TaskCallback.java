package com.common.upgrade.utils.async;

/**
 * Receives a task's result on the executor's thread.
 */
public interface TaskCallback<T> {
    void onComplete(TaskResult<T> result);
}
