package com.common.upgrade.utils.async;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the upgrade tasks on background threads and hands each result to its callback there.
 */
public class TaskExecutor {
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * @param priority kept for the callers; tasks run as soon as a thread is free
     */
    public <T> void execute(final Callable<T> task, final TaskCallback<T> callback, int priority) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T data = null;
                try {
                    data = task.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onComplete(new TaskResult<T>(data));
                }
            }
        });
    }

    public <T> void executeTagged(Callable<T> task, TaskCallback<T> callback, int priority, String tag) {
        execute(task, callback, priority);
    }
}
