/*
 * Runs downloads on a one-thread pool and decides, per request, whether to resume, reinitialise or
 * create a DownloadTask. submit is synchronized, and each returned task keeps its Future so the
 * next call can tell whether it is still live.
 */
package com.bravimex.smartassist.features.upgrade.core.download;

import android.content.Context;

import com.bravimex.smartassist.features.upgrade.core.data.AppUpdateHelper;
import com.bravimex.smartassist.features.upgrade.ui.model.UpgradeInfo2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public class DownloadExecutor {
    private final ExecutorService threadPool;

    DownloadExecutor() {
        // single download thread
        threadPool = Executors.newFixedThreadPool(1);
    }

    public synchronized DownloadTask submit(final TaskListener callback, final UpgradeInfo2 info, final DownloadTask task, final Context context) {

        DownloadTask mDownloadTask = null;
        if (null != task && null != task.getFuture()) {
            Future<Void> oldFuture = task.getFuture();
            // A Future that is neither cancelled nor done belongs to a task still queued or
            // running, so that task is resumed with the new listener instead of being submitted a
            // second time.
            if (!oldFuture.isCancelled() && !oldFuture.isDone()) {
                mDownloadTask = task;
                mDownloadTask.resume(callback);
                return mDownloadTask;
            }
        }
        // with out running task
        if (((ThreadPoolExecutor) threadPool).getActiveCount() >= 1) {
            // status 4: another download is already running
            info.setVersionCode(4);
            AppUpdateHelper.getInstance(context).updateByKey(info.getTitle(), info);
            if (null != callback) {
                callback.onStatusChanged(4);
            }
        }
        // The task is still submitted when another one is active; with one thread it waits in the
        // queue until the current download ends.
        if (null == task) {
            mDownloadTask = new DownloadTask(callback, info, context);
        } else {
            mDownloadTask = task;
            mDownloadTask.init(callback, info, context);
        }

        mDownloadTask.setFuture((Future<Void>) threadPool.submit(mDownloadTask));

        return mDownloadTask;
    }
}
