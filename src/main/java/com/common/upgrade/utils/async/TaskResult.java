/*
 * Holds one task result, which may be null.
 */
package com.common.upgrade.utils.async;

public class TaskResult<T> {
    private final T data;

    public TaskResult(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
