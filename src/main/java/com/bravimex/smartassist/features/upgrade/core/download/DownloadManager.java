/*
 * Keeps one DownloadTask per title in a static map and passes start requests to a single
 * DownloadExecutor. It hands back the stored task for a title so the executor can resume or reuse
 * it. Without network no task is made, and status 7 goes to the listener and to AppUpdateHelper
 * instead. The other methods look up, drop, stop or release the stored tasks.
 */
package com.bravimex.smartassist.features.upgrade.core.download;

import android.content.Context;

import com.bravimex.smartassist.features.upgrade.core.data.AppUpdateHelper;
import com.bravimex.smartassist.features.upgrade.ui.model.UpgradeInfo2;
import com.bravimex.smartassist.features.upgrade.util.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadManager {
    private DownloadExecutor downloadExecutor;
    /**
     * Nothing here removes an entry except removeTask, so a finished task stays in the map and is
     * passed back on the next start for its title.
     */
    private static Map<String, DownloadTask> taskMap = new HashMap<String, DownloadTask>();

    private static class SingletonHolder {
        private static final DownloadManager INSTANCE = new DownloadManager();
    }

    public static DownloadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    DownloadManager() {
        this.downloadExecutor = new DownloadExecutor();
    }

    public DownloadTask startDownload(final TaskListener callback, final UpgradeInfo2 updateinfo, final Context context) {

        DownloadTask mDownloadTask = null;
        if (isNetworkAvailable(context)) {
            DownloadTask task = taskMap.get(updateinfo.getTitle());
            mDownloadTask = downloadExecutor.submit(callback, updateinfo, task, context);

            // Only a newly made task is stored; a reused one is already in the map under this
            // title.
            if (task == null) {
                taskMap.put(updateinfo.getTitle(), mDownloadTask);
            }
        } else {
            // status 7: no network
            if (null != callback) {
                callback.onStatusChanged(7);
            }
            updateinfo.setVersionCode(7);
            AppUpdateHelper.getInstance(context).updateByKey(updateinfo.getTitle(), updateinfo);
        }
        // Null when there was no network.
        return mDownloadTask;
    }

    private boolean isNetworkAvailable(final Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public synchronized DownloadTask getTask(final String title) {
        return taskMap.get(title);
    }

    public synchronized void removeTask(final String title) {
        taskMap.remove(title);
    }

    /**
     * pauseAll
     */
    public void pauseAll() {
        if (taskMap != null && taskMap.size() > 0) {
            for (DownloadTask task : taskMap.values()) {
                if (null != task) {
                    task.stop();
                }
            }
        }
    }

    /**
     * whether exist downloading task
     */
    public boolean hasRunningTask() {
        if (taskMap != null && taskMap.size() > 0) {

            for (DownloadTask task : taskMap.values()) {
                if (null != task && task.isRunning()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * cancel All except / all
     * 
     * @param keys tasks except
     */
    public void cancelExcept(final List<String> keys) {
        // A null or empty list falls back to pauseAll, which stops every task instead of releasing
        // only the running ones.
        if(null == keys || keys.size() < 1) {
            pauseAll();
            return;
        }

        if (taskMap != null && taskMap.size() > 0) {
            for (String key : taskMap.keySet()) {

                DownloadTask task = taskMap.get(key);
                // Only running tasks whose title is absent from keys are released; idle tasks are
                // left alone.
                if (null != task && task.isRunning() && !keys.contains(key)) {
                    task.release();
                }
            }
        }
    }

}
