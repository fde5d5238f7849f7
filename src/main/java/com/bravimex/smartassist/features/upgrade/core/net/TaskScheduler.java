/*
 * Runs request tasks on a shared two-thread pool and merges duplicate submissions. When a
 * non-empty key matches a task that is still running, the new task's listener is attached to that
 * task and its future is returned, so the new task never runs.
 */
package com.bravimex.smartassist.features.upgrade.core.net;

import com.bravimex.smartassist.features.upgrade.core.net.request.RequestTask;
import com.bravimex.smartassist.features.upgrade.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TaskScheduler {

    /**
     * Maps each key to the last task submitted under it. Entries are replaced on a later submit
     * but never removed.
     */
    private static final Map<String, RequestTask> taskCache = new HashMap<String, RequestTask>();

    private final ExecutorService executor;

    private static class TaskSchedulerHolder {
        static final TaskScheduler instance = new TaskScheduler();
    }

    public static TaskScheduler getInstance() {
        return TaskSchedulerHolder.instance;
    }

    private TaskScheduler() {
        // At most two requests run at once; further tasks wait in the pool's queue.
        executor = Executors.newFixedThreadPool(2);
    }

    /**
     * An empty key skips both the duplicate check and caching, so every such task is executed.
     */
    public Future<Void> submit(RequestTask task, String key) {
        if (!StringUtils.isEmpty(key)) {
            RequestTask previous = taskCache.get(key);
            // Only a task whose future exists and is not done absorbs the new listener. A finished
            // task under the same key is replaced by the new submission.
            if (previous != null && previous.getFuture() != null && !previous.getFuture().isDone()) {
                previous.addListener(task.getListener());
                return previous.getFuture();
            }
        }
        Future future = executor.submit(task);
        if (!StringUtils.isEmpty(key)) {
            taskCache.put(key, task);
        }
        return future;
    }
}
