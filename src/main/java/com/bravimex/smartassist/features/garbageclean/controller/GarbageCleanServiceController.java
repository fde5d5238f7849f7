/*
 * Runs junk-file scans, cleans, rule updates and uninstall-residue scans for a hosting Android
 * Service through a CleanManager obtained from ManagerCreatorF. onStartCommand maps intent actions
 * to these operations. Each operation starts an asynchronous CleanManager task and sets a busy
 * flag. The inner callback classes clear that flag, store results in the RubbishCache singleton,
 * post notifications or inform the listener. Several callbacks check the shared flags, or whether
 * the garbage-clean main activity is on top, before calling stopSelf, so one finishing task can
 * leave the service running for another. onDestroy and a cancelled clean release the manager, and
 * after that only updateRule obtains a new one.
 */
package com.bravimex.smartassist.features.garbageclean.controller;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.garbageclean.rubbish.RubbishCache;
import com.bravimex.smartassist.features.garbageclean.module.cleanup.CleanNotifier;
import com.bravimex.smartassist.features.garbageclean.module.cleanup.CleanupConfig;
import com.bravimex.smartassist.features.garbageclean.module.cleanup.CleanupUtils;
import com.bravimex.smartassist.features.garbageclean.module.cleanup.MediaStoreUtils;
import com.bravimex.smartassist.features.main.settings.SettingsKeyUtils;
import com.bravimex.smartassist.features.virusclean.manager.FileAndAppManager;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tmsdk.fg.creator.ManagerCreatorF;
import tmsdk.fg.module.cleanV2.CleanManager;
import tmsdk.fg.module.cleanV2.ICleanTaskCallBack;
import tmsdk.fg.module.cleanV2.IScanTaskCallBack;
import tmsdk.fg.module.cleanV2.IUpdateCallBack;
import tmsdk.fg.module.cleanV2.RubbishEntity;
import tmsdk.fg.module.cleanV2.RubbishHolder;

public class GarbageCleanServiceController extends BaseServiceController {
    /**
     * Null when getManager threw in the constructor or after recycleCleanManager; the start
     * methods check for null and only log, while updateRule creates a new manager.
     */
    private CleanManager cleanManager;
    /**
     * Running total of suggested entity sizes for the current full scan; reset in onScanStarted
     * and copied into RubbishCache when the scan ends.
     */
    private long scannedSize = 0;

    /**
     * True from an accepted scanDisk until handleScanResult or onScanCanceled; handleScanResult
     * acts only while it is set, so a second terminal callback for the same scan is ignored.
     */
    private boolean scanning = false;
    /**
     * Set when cleanRubbish accepts the cached holder and cleared by each CleanCallback terminal
     * method.
     */
    private boolean cleaning = false;
    /**
     * Guards handleUnloadingScanResult the same way scanning guards handleScanResult.
     */
    private boolean unloadingScanning = false;

    /**
     * Set by startNotifyScan (true) or startQuietScan (false) before each scan; when true, results
     * go to a notification and the listener gets no running sizes.
     */
    private boolean notifyOnScan = false;

    /**
     * True while a rule update is in flight; several completion paths skip stopSelf while it is
     * set, so the service keeps running until updateEnd clears it.
     */
    private boolean updatingRule = false;

    /**
     * A failure to obtain the manager is only logged, leaving cleanManager null.
     */
    public GarbageCleanServiceController(Service service) {
        super(service);
        try {
            cleanManager = ManagerCreatorF.getManager(CleanManager.class);
        } catch (Exception e) {
            LogUtil.logWarn("GarbageCleanServiceController", "ManagerCreatorF.getManager error . e = " + e.getMessage());
        }
    }

    @Override
    public void onCreate() {
    }

    /**
     * A null intent or an unlisted action does nothing. For example, the unloading-residue scan
     * action reads the package-name extra and passes it to scan4app unchanged, even when the extra
     * is absent.
     */
    @Override
    public void onStartCommand(Intent intent) {
        LogUtil.logWarn("GarbageCleanServiceController", "onStartCommand");
        if (intent != null) {
            LogUtil.logWarn("GarbageCleanServiceController", "onStartCommand:" + intent.getAction());
            if ("action_update_rubbish_rule".equals(intent.getAction())) {
                updateRule();
            } else if ("action_scan_rubbish_background".equals(intent.getAction())) {
                startNotifyScan();
            } else if ("action_cancel_scan_rubbish_background".equals(intent.getAction())) {
                cancelScan();
            } else if ("action_scan_unloading_residue_background".equals(intent.getAction())) {
                String packageName = intent.getStringExtra("unloading_residue_package_name");
                scanUnloadingResidue(packageName);
            } else if ("action_clean_unloading_residue_background".equals(intent.getAction())) {
                cleanUnloadingResidue();
            }
        }
    }

    /**
     * Shared end point for a finished or failed full scan. It caches the holder, the current time
     * and scannedSize and marks the scan time. In a notify scan it then posts a notification and
     * stops the service. Otherwise it tells the listener and stops the service only when no rule
     * update runs and the main activity is not on top.
     */
    private void handleScanResult(RubbishHolder holder) {
        if (scanning) {
            scanning = false;

            RubbishCache.getInstance().setJunkHolder(holder);
            RubbishCache.getInstance().setScanTime(System.currentTimeMillis());
            RubbishCache.getInstance().setRubbishSize(scannedSize);
            CleanupUtils.markScanTime(context);

            if (notifyOnScan) {
                showRubbishNotification(holder);
                service.stopSelf();
            } else {
                if (listener != null) {
                    listener.onScanEnd();
                }

                if (!updatingRule && !isGarbageMainUiShowing()) {
                    service.stopSelf();
                }
            }
        }
    }

    /**
     * The four relative paths are passed to scanDisk as its filter set. scanning becomes true only
     * when the manager exists and scanDisk returns true; otherwise only a log line is written.
     */
    private void startScan() {
        LogUtil.logWarn("GarbageCleanServiceController", "startScan");
        Set<String> filterPaths = new HashSet<>();
        filterPaths.add("/Android/data/com.bravimex.ufogames/files/Games");
        filterPaths.add("/mtklog");
        filterPaths.add("/Logs");
        filterPaths.add("/Recording");
        LogUtil.logWarn("GarbageCleanServiceController", "startScan prepare");
        if (cleanManager != null && cleanManager.scanDisk(new ScanCallback(), filterPaths)) {
            LogUtil.logWarn("GarbageCleanServiceController", "startScan success");
            scanning = true;
        } else {
            LogUtil.logWarn("GarbageCleanServiceController", "startScan failed and startScanDelay, mCleanManager = " + cleanManager);
        }
    }

    /**
     * Runs when a per-app scan finishes or fails. A residue notification is posted, and the holder
     * is stored as the cache holder that cleanUnloadingResidue cleans, only when the suggested
     * size is above zero. The service stops unless a notify scan or a rule update is flagged.
     */
    private void handleUnloadingScanResult(RubbishHolder holder) {
        LogUtil.logWarn("GarbageCleanServiceController", "doUnloadingResidueScanFinish getSelectedRubbishFileSize = " + holder.getSelectedRubbishFileSize());
        LogUtil.logWarn("GarbageCleanServiceController", "doUnloadingResidueScanFinish getSuggetRubbishFileSize = " + holder.getSuggetRubbishFileSize());
        LogUtil.logWarn("GarbageCleanServiceController", "doUnloadingResidueScanFinish getAllRubbishFileSize = " + holder.getAllRubbishFileSize());
        if (unloadingScanning) {
            unloadingScanning = false;

            //卸载软件 需要通知
            if (holder.getSuggetRubbishFileSize() > 0) {
                showUnloadResidueNotification();
                RubbishCache.getInstance().setCacheHolder(holder);
            }

            if (!notifyOnScan && !updatingRule) {
                service.stopSelf();
            }
        }
    }

    /**
     * Posts the residue notification with the app name as its title and a fixed string as its
     * content.
     */
    private void showUnloadResidueNotification() {
        LogUtil.logWarn("GarbageCleanServiceController", "showUnloadResidueNotification");
        String unloadingContent = context.getResources().getString(R.string.cleanup_notification_unloading_residue).toString();
        CleanNotifier.showResidueNotification(context, context.getResources().getString(R.string.app_name), unloadingContent);
        LogUtil.logWarn("GarbageCleanServiceController", "showUnloadResidueNotification end");
    }

    /**
     * unloadingScanning is set only when scan4app accepts the package with UnloadingScanCallback.
     */
    public void scanUnloadingResidue(String packageName) {
        if (cleanManager != null && cleanManager.scan4app(packageName, new UnloadingScanCallback())) {
            LogUtil.logWarn("GarbageCleanServiceController", "startUnloadingResidueScan success");
            unloadingScanning = true;
        } else {
            LogUtil.logWarn("GarbageCleanServiceController", "startUnloadingResidueScan failed");
        }
    }

    /**
     * Cleans the holder stored by handleUnloadingScanResult with no clean callback, so no listener
     * call or media-store update follows.
     */
    private void cleanUnloadingResidue() {
        if (cleanManager != null && cleanManager.cleanRubbish(RubbishCache.getInstance().getCacheHolder(), null)) {
            LogUtil.logWarn("GarbageCleanServiceController", "startUnloadingResidueScan success");
            unloadingScanning = true;
        } else {
            LogUtil.logWarn("GarbageCleanServiceController", "startUnloadingResidueScan failed");
        }
    }

    @Override
    public boolean isScanning() {
        return scanning;
    }

    /**
     * While scanning, it asks the manager to cancel and leaves the follow-up to
     * ScanCallback.onScanCanceled; when idle, it stops the service directly.
     */
    @Override
    public void cancelScan() {
        if (scanning) {
            LogUtil.logWarn("GarbageCleanServiceController", "mCleanManager is scaning,cancel");
            cleanManager.cancelScan(0);
        } else {
            service.stopSelf();
            LogUtil.logWarn("GarbageCleanServiceController", "mCleanManager is not scaning,do nothing");
        }
    }

    /**
     * Cleans the holder cached by the last full scan, whether it finished or was cancelled;
     * cleaning is set only if cleanRubbish accepts it.
     */
    @Override
    public void startClean() {
        LogUtil.logWarn("GarbageCleanServiceController", "startClean prepare");
        RubbishHolder holder = RubbishCache.getInstance().getJunkHolder();
        if (cleanManager != null && cleanManager.cleanRubbish(holder, new CleanCallback())) {
            LogUtil.logWarn("GarbageCleanServiceController", "cancelScan success");
            cleaning = true;
        } else {
            LogUtil.logWarn("GarbageCleanServiceController", "cancelScan failed ");
            LogUtil.logWarn("GarbageCleanServiceController", "mCleanManager is null = " + (cleanManager == null));
        }
        LogUtil.logWarn("GarbageCleanServiceController", "cancelScan end");
    }

    /**
     * The flag reset and media-store sync happen later in CleanCallback.onCleanCanceled.
     */
    @Override
    public void cancelClean() {
        if (cleanManager != null) {
            LogUtil.logWarn("GarbageCleanServiceController", "cancelClean");
            cleanManager.cancelClean();
        }
    }

    /**
     * Maps the garbage-size setting to a threshold. "0", "1" and "2" select the small, medium and
     * large config sizes, "-1" disables the size notification, and any other value leaves the
     * threshold at 0. Above the threshold a counted size notification is posted; otherwise a
     * reminder is posted when the selected size exceeds minFileSizeBytes.
     */
    private void showRubbishNotification(RubbishHolder holder) {
        if (context == null) {
            return;
        }

        long size = 0;
        String settingsGargaeSize = SettingsKeyUtils.getGarbageSizeSetting(context);
        if (settingsGargaeSize.equals("0")) {
            size = CleanupConfig.Intervals.smallFileSizeBytes;
        } else if (settingsGargaeSize.equals("1")) {
            size = CleanupConfig.Intervals.mediumFileSizeBytes;
        } else if (settingsGargaeSize.equals("2")) {
            size = CleanupConfig.Intervals.largeCacheSizeBytes;
        } else if (settingsGargaeSize.equals("-1")) {
            size = -1;
        }

        LogUtil.logWarn("GarbageCleanServiceController", "showNotification settingsGargaeSize:" + settingsGargaeSize);
        LogUtil.logWarn("GarbageCleanServiceController", "showNotification size:" + size);
        // Example: with setting "-1" and a selected size above minFileSizeBytes, the first branch
        // is skipped and the second applies; with an unrecognised setting, any selected size above
        // 0 takes the first branch.
        if (size != -1 && holder.getSelectedRubbishFileSize() > size) {
            CleanupUtils.markScanTime(context);

            String contentStr = String.format(context.getResources().getString(R.string.cleanup_notification_rubbish_content).toString(),
                    CleanupUtils.formatSize(holder.getSelectedRubbishFileSize()));

            CleanNotifier.showNotificationWithExtra(context, context.getResources().getString(R.string.cleanup_notification_rubbish_title), contentStr, "PUSH_JUNKFILE_MORE");

            // Counted under a key separate from the one used for the weekly reminder.
            AppHelper.increaseCount(context, "PUSH_JUNKFILE_MORE_COUNT");
        } else if (holder.getSelectedRubbishFileSize() > CleanupConfig.Intervals.minFileSizeBytes) {
            // DAY_OF_WEEK counts Sunday as 1, so the check against 6 below matches
            // Calendar.FRIDAY.
            Calendar now = Calendar.getInstance();
            // 获取当前星期
            int weekday = now.get(Calendar.DAY_OF_WEEK);
            String contentStr = String.format(context.getResources().getString(R.string.cleanup_notification_rubbish_1m_title).toString(),
                    CleanupUtils.toSizeInfo(holder.getSelectedRubbishFileSize()).getName());

            // 仅周五提醒
            if (weekday == 6) {
                CleanNotifier.showNotificationWithExtra(context, contentStr, context.getResources().getString(R.string.cleanup_notification_rubbish_1m_content), "PUSH_JUNKFILE_SCAN");

                AppHelper.increaseCount(context, "PUSH_JUNKFILE_SCAN_COUNT");
            }
        }
    }

    /**
     * The mode flag is set before startScan so that every callback of the new scan sees it.
     */
    @Override
    public void startNotifyScan() {
        notifyOnScan = true;
        startScan();
    }

    @Override
    public void startQuietScan() {
        notifyOnScan = false;
        startScan();
    }

    /**
     * Obtains a manager if none exists, as after recycleCleanManager, then starts the update;
     * updatingRule is set only when updateRule returns true.
     */
    @Override
    public void updateRule() {
        if (cleanManager == null) {
            cleanManager = ManagerCreatorF.getManager(CleanManager.class);
        }

        if (cleanManager.updateRule(new UpdateCallback(), -1L)) {
            updatingRule = true;
        }
    }

    /**
     * Whatever aCode is, the update is recorded as done, and the service stops if no full scan
     * runs and the main activity is not on top.
     */
    class UpdateCallback implements IUpdateCallBack {
        @Override
        public void updateEnd(int aCode) {
            updatingRule = false;
            CleanupUtils.setRubbishUpdateState(context, true);

            LogUtil.logWarn("GarbageCleanServiceController", "UpdateCallBack start sleep end and aCode = " + aCode);
            if (!scanning && !isGarbageMainUiShowing()) {
                service.stopSelf();
            }
        }
    }

    class ScanCallback implements IScanTaskCallBack {

        @Override
        public void onDirectoryChange(String path, int depth) {

        }

        @Override
        public void onScanStarted() {
            LogUtil.logWarn("GarbageCleanServiceController", "ScanTaskCallBack onScanStarted");
            scannedSize = 0;
        }

        /**
         * Only suggested entities add to scannedSize. For example, suggested entities of 10 and 5
         * bytes report 10 and then 15 to the listener in a quiet scan, while a notify scan reports
         * nothing until the end.
         */
        @Override
        public void onRubbishFound(RubbishEntity rubbishEntity) {
            if (rubbishEntity.isSuggest()) {
                scannedSize += rubbishEntity.getSize();
                if (!notifyOnScan) {
                    if (listener != null) {
                        listener.onSizeFound(scannedSize);
                    }
                }
            }
        }

        /**
         * Unlike handleScanResult, this path does not check the scanning flag or store the scan
         * time and size. It also stops the service whenever the main activity is not on top, even
         * while a rule update runs.
         */
        @Override
        public void onScanCanceled(RubbishHolder holder) {
            if (notifyOnScan) {
                showRubbishNotification(holder);
            }

            scanning = false;
            RubbishCache.getInstance().setJunkHolder(holder); // 扫描被取消, 也需要更新holder
            if (listener != null) {
                listener.onScanEnd();
            }

            if (!isGarbageMainUiShowing()) {
                service.stopSelf();
            }
            LogUtil.logWarn("GarbageCleanServiceController", "ScanTaskCallBack onScanCanceled");
        }

        @Override
        public void onScanFinished(RubbishHolder holder) {
            LogUtil.logWarn("GarbageCleanServiceController", "ScanTaskCallBack onScanFinished getSelectedRubbishFileSize = " + holder.getSelectedRubbishFileSize());
            LogUtil.logWarn("GarbageCleanServiceController", "ScanTaskCallBack onScanFinished getSuggetRubbishFileSize = " + holder.getSuggetRubbishFileSize());
            LogUtil.logWarn("GarbageCleanServiceController", "ScanTaskCallBack onScanFinished getAllRubbishFileSize = " + holder.getAllRubbishFileSize());

            handleScanResult(holder);
        }

        /**
         * An error is handled like a finished scan, using whatever holder the manager passes.
         */
        @Override
        public void onScanError(int error, RubbishHolder holder) {
            LogUtil.logWarn("GarbageCleanServiceController", "ScanTaskCallBack onScanError and error code = " + error);
            handleScanResult(holder);
        }
    }

    /**
     * Handles events of a per-app scan. Finish and error go to handleUnloadingScanResult, while a
     * cancel only clears the flag and does not stop the service.
     */
    class UnloadingScanCallback implements IScanTaskCallBack {

        @Override
        public void onDirectoryChange(String path, int depth) {

        }

        @Override
        public void onScanStarted() {
            LogUtil.logWarn("GarbageCleanServiceController", "UnloadingResidueScanTaskCallBack start");
        }

        @Override
        public void onRubbishFound(RubbishEntity rubbishEntity) {
            LogUtil.logWarn("GarbageCleanServiceController", "UnloadingResidueScanTaskCallBack onRubbishFound:" + rubbishEntity.getAppName());
        }

        @Override
        public void onScanCanceled(RubbishHolder holder) {
            LogUtil.logWarn("GarbageCleanServiceController", "startUnloadingResidueScan onScanCanceled");
            unloadingScanning = false;
        }

        @Override
        public void onScanFinished(RubbishHolder holder) {
            LogUtil.logWarn("GarbageCleanServiceController", "UnloadingResidueScanTaskCallBack onScanFinished");
            handleUnloadingScanResult(holder);
        }

        @Override
        public void onScanError(int error, RubbishHolder holder) {
            LogUtil.logWarn("GarbageCleanServiceController", "startUnloadingResidueScan onScanError:" + error);
            handleUnloadingScanResult(holder);
        }
    }

    /**
     * A new instance is made for each startClean, so cleanedPaths holds only the paths reported
     * during that clean.
     */
    class CleanCallback implements ICleanTaskCallBack {
        private Set<String> cleanedPaths = new HashSet<>();

        @Override
        public void onCleanStarted() {
            CleanupUtils.setCleanFinished(context, false);
            LogUtil.logWarn("GarbageCleanServiceController", "CleanTaskCallBack onCleanStarted");
        }

        @Override
        public void onCleanProcessChange(int progress, String path) {
            LogUtil.logWarn("GarbageCleanServiceController", "CleanTaskCallBack onCleanProcessChange path = " + path);
            if (listener != null) {
                listener.onCleanProgress(progress, path);
            }

            // Gathered for the MediaStore removal in the cancel and finish handlers; the set
            // collapses duplicate paths.
            cleanedPaths.add(path);
        }

        /**
         * Clears the flag and syncs the media store but neither notifies the listener nor stops
         * the service. It releases the manager, so later scans and cleans fail until updateRule
         * creates a new one.
         */
        @Override
        public void onCleanCanceled() {
            LogUtil.logWarn("GarbageCleanServiceController", "CleanTaskCallBack onCleanCanceled");
            cleaning = false;
            CleanupUtils.setCleanFinished(context, true);
            MediaStoreUtils.deleteFromMediaStore(context, cleanedPaths);
            FileAndAppManager.triggerMediaScan(context);
            recycleCleanManager();
        }

        /**
         * After the media-store sync, it records the clean time and sets the cached scan time to
         * 0, then tells the listener and stops the service unless a rule update runs.
         */
        @Override
        public void onCleanFinished() {
            LogUtil.logWarn("GarbageCleanServiceController", "CleanTaskCallBack onCleanFinished");
            cleaning = false;
            CleanupUtils.setCleanFinished(context, true);
            //垃圾清理从媒体库删除被删除的文件
            MediaStoreUtils.deleteFromMediaStore(context, cleanedPaths);
            FileAndAppManager.triggerMediaScan(context);

            CleanupUtils.markCleanTime(context);
            RubbishCache.getInstance().setScanTime(0);
            if (listener != null) {
                listener.onCleanFinished();
            }

            if (!updatingRule) {
                service.stopSelf();
            }
        }

        /**
         * Reports completion through onCleanFinished as a success does, but skips the media-store
         * sync and the clean-time mark.
         */
        @Override
        public void onCleanError(int error) {
            LogUtil.logWarn("GarbageCleanServiceController", "CleanTaskCallBack onCleanError");
            cleaning = false;
            CleanupUtils.setCleanFinished(context, true);
            if (listener != null) {
                listener.onCleanFinished();
            }

            if (!updatingRule) {
                service.stopSelf();
            }
        }
    }

    /**
     * Compares the top activity of the first running task with the main garbage screen; a null
     * context or any null lookup step gives false.
     */
    private boolean isGarbageMainUiShowing() {
        if (context == null) {
            return false;
        }

        String currentAct = getTopActivityClassName(context.getApplicationContext());
        LogUtil.logWarn("GarbageCleanServiceController", "isGarbageMainUiShow currentAct = " + currentAct);
        // Matches the simple name at the end of the fully qualified class name of the top activity.
        return currentAct != null && currentAct.endsWith(".GarbageCleanMainActivity");
    }

    /**
     * Returns null when the task list is missing or empty or its first task has no top activity.
     */
    private String getTopActivityClassName(Context context) {
        if (context == null) {
            return null;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        if (taskList == null || taskList.isEmpty()) {
            return null;
        }

        ActivityManager.RunningTaskInfo runningTaskInfo = taskList.get(0);
        ComponentName cn = runningTaskInfo.topActivity;
        if (cn == null) {
            return null;
        }

        return cn.getClassName();
    }

    @Override
    public void onDestroy() {
        recycleCleanManager();
    }

    /**
     * cleanManager becomes null only when onDestroy does not throw; if it throws, the exception is
     * logged and the reference is kept.
     */
    private void recycleCleanManager() {
        try {
            if (cleanManager != null) {
                cleanManager.onDestroy();
            }
            cleanManager = null;
        } catch (Exception e) {
            LogUtil.logWarn("GarbageCleanServiceController", "cleanManager recycleCleanManager exception:" + e.toString());
        }
    }
}
