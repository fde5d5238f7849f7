/*
 * Background service that, after the screen has been off for a while, refreshes junk-detection
 * rules and scans storage, then posts a notification opening CleanUpMainActivity when storage is
 * low or selected junk passes a threshold. Screen-off schedules an exact alarm 10 seconds later;
 * that alarm's broadcast starts a rule update and a scan check, while screen-on cancels the alarm
 * and any running scan. isScanning and isUpdating track the two asynchronous CleanManager jobs,
 * and whichever ends last destroys the shared manager unless the cleanup activity is on top. Each
 * use fetches the manager again when it is null.
 */
package com.bravimex.smartassist.features.cleanup.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.cleanup.CleanUpMainActivity;
import com.bravimex.smartassist.features.cleanup.util.CleanupUtils;
import com.bravimex.smartassist.features.cleanup.util.CleanupConstants;

import java.io.File;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tmsdk.common.TMSService;
import tmsdk.fg.creator.ManagerCreatorF;
import tmsdk.fg.module.cleanV2.CleanManager;
import tmsdk.fg.module.cleanV2.IScanTaskCallBack;
import tmsdk.fg.module.cleanV2.IUpdateCallBack;
import tmsdk.fg.module.cleanV2.RubbishEntity;
import tmsdk.fg.module.cleanV2.RubbishHolder;

public final class CleanUpService extends TMSService {

    /**
     * Set in onStart; the alarm helpers rely on onStart having run first.
     */
    private AlarmManager alarmManager = null;

    /**
     * Shared by update, scan and cancel paths; set to null after destruction, so the next use
     * fetches a new one.
     */
    CleanManager cleanManager;

    /**
     * True only from the first-start update until its post-update delay ends, stretching that
     * delay from 10 to 22 seconds.
     */
    private boolean firstStart = false;

    /**
     * This and isUpdating are set only when CleanManager accepts a job, and cleared by the recycle
     * methods its callbacks call.
     */
    private boolean isScanning = false;

    private boolean isUpdating = false;

    private ScreenReceiver screenReceiver = new ScreenReceiver();

    /**
     * Prevents registering the receiver again, since onStart runs for every start request.
     */
    private boolean receiverRegistered = false;

    /**
     * One callback instance is reused for every scan.
     */
    private ScanCallback scanCallback = new ScanCallback();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on every start request: the receiver is registered once, updating is re-enabled each
     * time, and the first-ever start tries an immediate update.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        log("CleanUpService on start");

        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter luncherFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            registerReceiver(screenReceiver, luncherFilter);

            luncherFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenReceiver, luncherFilter);

            luncherFilter = new IntentFilter("example.cleanup.SCREENOFF_TIME_UP");
            registerReceiver(screenReceiver, luncherFilter);

            luncherFilter = new IntentFilter("example.cleanup.SCREENOFF_RESTART");
            registerReceiver(screenReceiver, luncherFilter);
        }

        // Marks rule updating as allowed; startUpdate clears it when it launches an update.
        CleanupUtils.setRubbishUpdateState(this, true);
        if (CleanupUtils.isFirstStart(this)) {
            log("CleanUpService on first start,start update");
            firstStart = true;
            // Marked before startUpdate, so first start is consumed even when no update is due or
            // the network is down.
            CleanupUtils.markNotFirstStart(this);
            startUpdate();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log("CleanUpService on destroy");
        // One unregister call removes the receiver from all four filters registered in onStart.
        unregisterReceiver(screenReceiver);
        if (cleanManager != null) {
            cleanManager.onDestroy();
        }
    }

    /**
     * Ends a rule update: the manager may be released at once, but the update-allowed flag is
     * restored only after a delay on a separate thread.
     */
    class UpdateCallback implements IUpdateCallBack {
        @Override
        public void updateEnd(int aCode) {
            recycleAfterUpdate();
            Thread newThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //首次更新特殊处理
                        long sleepTime = 10 * 1000;
                        // A normal update re-enables updating after 10 000 ms; the update started
                        // on first start waits 22 000 ms.
                        if (firstStart) {
                            sleepTime = 22 * 1000;
                        }
                        Thread.sleep(sleepTime);
                        if (firstStart) {
                            // Cleared after the sleep, so later updates use the 10-second delay.
                            firstStart = false;
                        }
                        log("UpdateCallBack sleep end");
                        //一段时间后可更新
                        CleanupUtils.setRubbishUpdateState(CleanUpService.this, true);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            newThread.start();
            log("UpdateCallBack start sleep end and aCode = " + aCode);
        }
    }

    /**
     * Only finish, cancel and error release the manager, and only finish or cancel can post a
     * notification.
     */
    class ScanCallback implements IScanTaskCallBack {
        @Override
        public void onScanStarted() {
            log("onScanStarted");
        }

        @Override
        public void onDirectoryChange(String s, int i) {

        }

        @Override
        public void onRubbishFound(RubbishEntity rubbishEntity) {

        }

        /**
         * Scan time is recorded for every finished scan whatever its size; a notification follows
         * only when selected junk exceeds storageThresholdBytes.
         */
        @Override
        public void onScanFinished(RubbishHolder rubbishHolder) {
            recycleAfterScan();
            log("onScanFinished getSelectedRubbishFileSize = " + rubbishHolder.getSelectedRubbishFileSize());
            log("onScanFinished getAllRubbishFileSize = " + rubbishHolder.getAllRubbishFileSize());
            CleanupUtils.markScanTime(CleanUpService.this);
            if (rubbishHolder.getSelectedRubbishFileSize() >
                    CleanupConstants.Intervals.storageThresholdBytes) {
                log("onScanFinished show rubbish notifity");
                String content = String.format(getResources().
                                getString(R.string.cleanup_notification_rubbish_content).
                                toString(),
                        CleanupUtils.formatSize(rubbishHolder.getSelectedRubbishFileSize()));
                showNotification2(getResources().
                                getString(R.string.cleanup_notification_rubbish_title), content,
                        "PUSH_JUNKFILE_MORE");
            }
        }

        @Override
        public void onScanCanceled(RubbishHolder rubbishHolder) {
            recycleAfterScan();
            log("onScanCanceled getSelectedRubbishFileSize = " + rubbishHolder.getSelectedRubbishFileSize());
            log("onScanCanceled getAllRubbishFileSize = " + rubbishHolder.getAllRubbishFileSize());
            // Unlike onScanFinished, a canceled scan records the scan time only when it found
            // enough junk to notify.
            if (rubbishHolder.getSelectedRubbishFileSize() >
                    CleanupConstants.Intervals.storageThresholdBytes) {
                log("onScanFinished show rubbish notifity when cancel");
                CleanupUtils.markScanTime(CleanUpService.this);
                String content = String.format(getResources().
                                getString(R.string.cleanup_notification_rubbish_content).
                                toString(),
                        CleanupUtils.formatSize(rubbishHolder.getSelectedRubbishFileSize()));
                showNotification2(getResources().
                                getString(R.string.cleanup_notification_rubbish_title), content,
                        "PUSH_JUNKFILE_MORE");
            }
        }

        @Override
        public void onScanError(int i, RubbishHolder rubbishHolder) {
            // An error only releases resources; no scan time is recorded.
            recycleAfterScan();
        }
    }

    /**
     * Handles the four actions registered in onStart; the restart action is only logged.
     */
    private class ScreenReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                log("CleanUpBroadcastReceiver screen on");
                // Screen-on stops a running scan and drops the pending alarm, so work proceeds
                // only while the screen stays off.
                if (isScanning) {
                    log("CleanUpBroadcastReceiver screen on and is scanning,cancel scan");
                    if (cleanManager == null) {
                        cleanManager = ManagerCreatorF.getManager(CleanManager.class);
                    }
                    cleanManager.cancelScan(0);
                }
                cancelUpdateAlarm();
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                log("CleanUpBroadcastReceiver screen off");
                // Turning the screen on within 10 seconds cancels this alarm before it fires.
                createUpdateAlarm();
            } else if (action.equals("example.cleanup.SCREENOFF_TIME_UP")) {
                log("CleanUpBroadcastReceiver screen off for 10s");
                // Both run on every alarm; each checks its own due time before doing anything.
                startUpdate();
                checkAndScan();
            } else if (action.equals("example.cleanup.SCREENOFF_RESTART")) {
                log("CleanUpBroadcastReceiver restart time up after 5 min");
            }
        }
    }

    /**
     * Starts an update only when one is due and the network is up; the update time is recorded and
     * updating marked unavailable before the request, even if updateRule then returns false.
     */
    private void startUpdate() {
        log("startUpdate check is update time out ");
        if (CleanupUtils.isUpdateDue(this)) {
            log("startUpdate update scan time is out");
            if (CleanupUtils.isNetworkAvailable(this)) {
                log("startUpdate network is connected and start update");
                CleanupUtils.markUpdateTime(this);
                CleanupUtils.setRubbishUpdateState(this, false);
                if (cleanManager == null) {
                    cleanManager = ManagerCreatorF.getManager(CleanManager.class);
                }
                if (cleanManager.updateRule(new UpdateCallback(), -1L)) {
                    isUpdating = true;
                }
            }
        }
    }

    /**
     * When a scan is due, low storage wins: if the memory notification is also due and free space
     * is low, it notifies and returns without scanning. Otherwise a disk scan starts unless
     * CleanUpMainActivity is on top.
     */
    private void checkAndScan() {
        log("startNotify check is scan time out ");
        if (CleanupUtils.isScanDue(this)) {
            if (CleanupUtils.isMemoryNotifyDue(this)) {
                log("startNotify memory scan time out");
                if (isStorageLow()) {
                    CleanupUtils.markScanTime(this);
                    log("startNotify show memory notifition");
                    CleanupUtils.markMemoryNotifyTime(this);
                    showNotification2(getResources().
                                    getString(R.string.cleanup_notification_title),
                            getResources().
                                    getString(R.string.cleanup_notification_content),
                            "PUSH_SPACE_FEW");
                    return;
                }
            }

            String currentAct = getTopActivityName(getApplicationContext());
            log("startNotify currentAct = " + currentAct);
            if (currentAct != null && currentAct.equals(CleanUpMainActivity.class.getName())) {
                log("startNotify current act is cleanupmainAct,return");
                return;
            }

            log("startNotify memory scan time is not out,so start scan rubbish");
            Set<String> scanKeyWords = new HashSet<>();
            scanKeyWords.add("/Android/data/com.example.ufogames/files/Games");
            scanKeyWords.add("/mtklog");
            scanKeyWords.add("/Logs");
            scanKeyWords.add("/Recording");
            if (cleanManager == null) {
                cleanManager = ManagerCreatorF.getManager(CleanManager.class);
            }
            // isScanning is set only when scanDisk accepts the job, so a refused scan never holds
            // back recycleAfterUpdate.
            if (cleanManager.scanDisk(scanCallback, scanKeyWords)) {
                isScanning = true;
            }
        }
    }

    /**
     * Clears isScanning, then destroys the manager only when no update is running and
     * CleanUpMainActivity is not on top; otherwise the manager is kept.
     */
    private void recycleAfterScan() {
        log("destroy cleanManager after scan and isUpdating = " + isUpdating);
        isScanning = false;
        if (!isUpdating) {
            if (cleanManager != null) {
                String currentAct = getTopActivityName(getApplicationContext());
                log("recycleCleanManagerAfterScan currentAct = " + currentAct);
                if (currentAct != null && currentAct.equals(CleanUpMainActivity.class.getName())) {
                    log("cleanManager destory failed,return");
                    return;
                } else {
                    log("cleanManager destory");
                    cleanManager.onDestroy();
                    cleanManager = null;
                }
            }
        }
    }

    /**
     * Mirror of recycleAfterScan for the update side, so whichever of scan and update ends last
     * releases the manager.
     */
    private void recycleAfterUpdate() {
        log("destroy cleanManager after update and isScanning = " + isScanning);
        isUpdating = false;
        if (!isScanning) {
            if (cleanManager != null) {
                String currentAct = getTopActivityName(getApplicationContext());
                log("recycleCleanManagerAfterUpdate currentAct = " + currentAct);
                if (currentAct != null && currentAct.equals(CleanUpMainActivity.class.getName())) {
                    log("cleanManager destory failed,return");
                    return;
                } else {
                    log("cleanManager destory");
                    cleanManager.onDestroy();
                    cleanManager = null;
                }
            }
        }
    }

    /**
     * Every post uses the same notification id, so a new one replaces the previous; tapping it
     * opens CleanUpMainActivity with pushType as an extra.
     */
    private void showNotification2(String title, String contentDescribe, String pushType) {
        log("showNotification");
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            log("showNotification(), error: manager is null, return");
            return;
        }

        Notification.Builder builder = null;
        //适配8.0
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);
        // API 26 and later need a channel; its id is the class's simple name and its user-visible
        // name is the current title.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            NotificationChannel channel = new NotificationChannel(CleanUpService.class.getSimpleName(),
                    title, NotificationManager.IMPORTANCE_HIGH);
            builder = new Notification.Builder(this, CleanUpService.class.getSimpleName());
            notificationManager.createNotificationChannel(channel);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(R.drawable.cleanup_notification_small_icon)
                .setContentTitle(title)
                .setContentText(contentDescribe);
        builder.setTicker("");
        builder.setLargeIcon(icon);
        builder.setAutoCancel(true);

        final Intent notificationIntent = new Intent(this, CleanUpMainActivity.class);
        notificationIntent.putExtra(AppHelper.EXTRA_PUSH_TYPE, pushType);
        // FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent, so the latest pushType
        // extra replaces the earlier one.
        PendingIntent pendingIntent = PendingIntent.
                getActivity(this, 0,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        notificationManager.notify(17485421, builder.build());
    }

    /**
     * Cancels any earlier alarm first, so repeated screen-off events leave a single alarm 10
     * seconds after the latest one.
     */
    private void createUpdateAlarm() {
        final Intent intent = new Intent("example.cleanup.SCREENOFF_TIME_UP");
        final PendingIntent pending = PendingIntent.
                getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pending);

        log("createNotifyUpdateAlarm");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(Calendar.SECOND, 10);
        // RTC_WAKEUP with setExact fires at that wall-clock time even while the device sleeps.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pending);
    }

    private void cancelUpdateAlarm() {
        log("cancelUpdateAlarm");
        // Builds an intent equal to the one in createUpdateAlarm, so the same PendingIntent is
        // found and cancelled.
        final Intent intent = new Intent("example.cleanup.SCREENOFF_TIME_UP");
        final PendingIntent pending = PendingIntent.
                getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pending);
    }

    /**
     * Compares free blocks with total blocks on external storage; unmounted storage counts as not
     * low. Example: 500 free of 10 000 blocks gives a ratio of 0.05, low when lowRatio is above
     * 0.05.
     */
    private boolean isStorageLow() {
        boolean isFullStorage = false;
        File rootDir = Environment.getExternalStorageDirectory();
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            StatFs statFs = new StatFs(rootDir.getPath());
            long blockSizeLong = statFs.getBlockSize();
            long blockCountLong = statFs.getBlockCount();
            long availableBlocks = statFs.getAvailableBlocks();
            float ratio = (float) availableBlocks / (float) blockCountLong;
            if (blockSizeLong * blockCountLong >= 0) {
                if (ratio < CleanupConstants.Intervals.lowRatio) {
                    isFullStorage = true;
                }
            } else {
                if (ratio < CleanupConstants.Intervals.warnRatio) {
                    isFullStorage = true;
                }
            }
        }
        return isFullStorage;
    }

    /**
     * Every message gets the same tag and prefix, so this service's logs can be filtered together.
     */
    private void log(String tip) {
        LogUtil.logInfo("CleanUpService", "@####@-" + tip);
    }

    /**
     * Returns the class name of the top activity of the most recent task, or null when the task
     * list or its top component is missing; callers compare it with CleanUpMainActivity.
     */
    private String getTopActivityName(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.
                getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo =
                mActivityManager.getRunningTasks(1);
        if (runningTaskInfo != null && !runningTaskInfo.isEmpty()) {
            ComponentName componentName = runningTaskInfo.get(0).topActivity;
            if (componentName != null) {
                String currentAct = componentName.getClassName();
                return currentAct;
            }
        }
        return null;
    }
}
