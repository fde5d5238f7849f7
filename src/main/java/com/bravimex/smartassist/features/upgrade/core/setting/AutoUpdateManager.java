/*
 * Decides when to start background app downloads and keeps a persisted update count. init must run
 * before executeAutoUpdate, because that method reads appContext and updateRepository.
 * ActivityTracker, registered as lifecycle callbacks, records which activities are resumed and
 * whether AppListActivity exists. executeAutoUpdate uses those flags together with the download
 * setting and network state. It then either messages the app list screen or starts downloads, each
 * with a DownloadCallback. On every successful download, the callback decrements the stored count
 * and pushes it to the notifier and the launcher.
 */
package com.bravimex.smartassist.features.upgrade.core.setting;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.bravimex.smartassist.features.upgrade.core.data.AppUpdateHelper;
import com.bravimex.smartassist.features.upgrade.core.download.DownloadManager;
import com.bravimex.smartassist.features.upgrade.core.download.DownloadTask;
import com.bravimex.smartassist.features.upgrade.core.download.TaskListener;
import com.bravimex.smartassist.features.upgrade.core.monitor.UpgradeNotifier;
import com.bravimex.smartassist.features.upgrade.ui.AppListActivity;
import com.bravimex.smartassist.features.upgrade.ui.model.UpgradeInfo2;
import com.bravimex.smartassist.features.upgrade.util.LogUtils;
import com.bravimex.smartassist.features.upgrade.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Auto-update task manager
 */
public class AutoUpdateManager {
    private static final String TAG = "AutoUpdateManager";

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static AutoUpdateManager instance = new AutoUpdateManager();

    private AppUpdateHelper updateRepository;
    private Context appContext;

    private Messenger appListMessenger;

    /**
     * True from the moment an AppListActivity is created until one is destroyed.
     */
    private boolean appListVisible = false;
    private int pendingUpdateCount = 0;
    private ActivityTracker lifecycleTracker = new ActivityTracker();
    /**
     * Holds activities between onResume and onPause; a non-empty list means part of the app is in
     * the foreground.
     */
    private List<Activity> frontActivities = new ArrayList<Activity>();

    private AutoUpdateManager() {
    }

    public static AutoUpdateManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        appContext = context;
        synchronized (this) {
            updateRepository = AppUpdateHelper.getInstance(context);
        }
    }

    public ActivityTracker getActivityTracker() {
        return lifecycleTracker;
    }

    /**
     * Checks run in this order and each one can end the run: type 1, an activity in the
     * foreground, no network, type 3 without Wi-Fi, and app list open. Because the stored type
     * defaults to 1, nothing downloads until another type is saved. Example: with type 3 on mobile
     * data, the run returns before the repository is queried.
     */
    public synchronized void executeAutoUpdate() {
    	LogUtils.logInfo(TAG, "executeAutoUpdate");
        int type = DownloadSettings.getDownloadType(appContext);
        LogUtils.logInfo(TAG, "auto update type === " + type);

        // type 1: automatic download is off
        if (type == 1) {
            LogUtils.logInfo(TAG, "do not auto download !!");
            return;
        }

        if (frontActivities != null && frontActivities.size() > 0) {
        	LogUtils.logInfo(TAG, "activity is front show !!");
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(appContext)) {
        	LogUtils.logInfo(TAG, "network is not connected !!");
            return;
        }

        // type 3: download over wifi only
        if (type == 3 && !NetworkUtils.isWifiConnected(appContext)) {
        	LogUtils.logInfo(TAG, "wifi is not connected !!");
            return;
        }

        if (appListVisible) {
            if (appListMessenger != null) {
                // Hands the update over to the open list screen instead of downloading here. A
                // RemoteException is only printed, and the method returns either way.
                Message msg = Message.obtain(null, 8, 0, 0, null);
                try {
                    appListMessenger.send(msg);
                    LogUtils.logInfo(TAG, "notify appList auto update !!");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return;
        }

    	List<UpgradeInfo2> list = new ArrayList<UpgradeInfo2>();
    	Map<String, UpgradeInfo2> stateMap = updateRepository.queryAll();
        // syncStatuses fills the empty list; if it is still empty afterwards, there is nothing to
        // update.
        updateRepository.syncStatuses(null, list, stateMap, null, appContext);

        if (list.size() < 1) {
        	LogUtils.logInfo(TAG, "no data update !!");
            return;
        }

    	// The count is reset on every run and includes forced entries, even though those are not
    	// downloaded in this loop.
    	pendingUpdateCount = 0;
        for (UpgradeInfo2 updateInfo : list) {
            // Entries with a retry count of 1 are skipped, and only entries whose getVersionCode
            // is 1, 6 or 7 pass.
            if (updateInfo.getRetryCount() == 1) {
                continue;
            }
            if (updateInfo.getVersionCode() != 1 && updateInfo.getVersionCode() != 6
                    && updateInfo.getVersionCode() != 7) {
                continue;
            }

            pendingUpdateCount = pendingUpdateCount + 1;
            if (!updateInfo.isForced()) {
                // Tasks are looked up by title; an entry whose task is already running is left
                // alone, so it is not started twice.
                DownloadTask task = DownloadManager.getInstance().getTask(updateInfo.getTitle());
                if (task != null && task.isRunning()) {
                    continue;
                }
                DownloadCallback cb = new DownloadCallback();
                DownloadManager.getInstance().startDownload(cb, updateInfo, appContext);
            }
        }

    }

    /**
     * Written to the update_save_data preferences under update_count; apply writes to disk
     * asynchronously.
     */
    private void saveUpdateCount(int count) {
    	if (appContext != null) {
    		SharedPreferences sp = appContext.getSharedPreferences("update_save_data", Context.MODE_PRIVATE);
    		SharedPreferences.Editor ed = sp.edit();
    		ed.putInt("update_count", count);
    		ed.apply();
    	}
    }
    private int getUpdateCount() {
    	int count = 0;
    	if (appContext != null) {
    		SharedPreferences sp = appContext.getSharedPreferences("update_save_data", Context.MODE_PRIVATE);
    		count = sp.getInt("update_count", 0);
    	}
    	return count;
    }

    /**
     * The constructor is private to the outer class, so the only tracker is the one the manager
     * hands out through getActivityTracker.
     */
    public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        private ActivityTracker() {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            if (activity instanceof AppListActivity) {
                appListVisible = true;
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            frontActivities.add(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            frontActivities.remove(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity instanceof AppListActivity) {
                appListVisible = false;
            }
        }
    }

    private class DownloadCallback implements TaskListener {

        @Override
        public void onStatusChanged(int status) {
        }

        @Override
        public void onSizeChanged(long total) {
        }

        @Override
        public void onProgress(long downloaded, long total) {
        }

        @Override
        public void onFinished(boolean success, boolean needInstall) {
            // A failed download leaves the stored count unchanged.
            if (!success) {
                return;
            }
            // Example: a stored count of 3 becomes 2, which is saved and sent to the launcher. A
            // stored 1 or 0 becomes 0, and the notifier's update count is cancelled as well.
            int count = 0;
            synchronized (this) {
            	count = getUpdateCount();
                count = count - 1;
                if (count < 1) {
                    count = 0;
                    UpgradeNotifier.getInstance(appContext).cancelUpdateCount();
                }
                saveUpdateCount(count);
                com.bravimex.smartassist.features.upgrade.util.AppInfo.notifyLauncherCount(appContext, count);
            }
        }
    }
}
