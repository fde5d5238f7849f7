/*
 * Runs the periodic update check as a JobScheduler job that startJob schedules with an event id.
 * Event 1 arms an alarm for one day later. Event 2 sends a CheckMultipleVersionTask request. Event
 * 3 resends the request only if the last one failed, and otherwise runs auto-update. The alarm
 * fires UpdateReceiver, which schedules event 2, and every request outcome arms the alarm again,
 * so the check repeats about once a day. The outcome and the update count go into the
 * "update_save_data" preferences. The requesting flag and currentJob link the asynchronous request
 * to the job that the listener callback must finish.
 */
package com.bravimex.smartassist.features.upgrade.core.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PersistableBundle;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.main.privacyclause.PrivacyAgreement;
import com.bravimex.smartassist.features.upgrade.core.data.AppUpdateHelper;
import com.bravimex.smartassist.features.upgrade.core.model.BaseBean;
import com.bravimex.smartassist.features.upgrade.core.model.UpgradeInfo2;
import com.bravimex.smartassist.features.upgrade.core.monitor.UpgradeNotifier;
import com.bravimex.smartassist.features.upgrade.core.net.UnreadBadgeUpdater;
import com.bravimex.smartassist.features.upgrade.core.net.UpdateListener;
import com.bravimex.smartassist.features.upgrade.core.net.request.CheckMultipleVersionTask;
import com.bravimex.smartassist.features.upgrade.core.net.request.RequestTask;
import com.bravimex.smartassist.features.upgrade.core.receiver.UpdateReceiver;
import com.bravimex.smartassist.features.upgrade.core.setting.AutoUpdateManager;
import com.bravimex.smartassist.features.upgrade.util.AppInfo;
import com.bravimex.smartassist.features.upgrade.util.LogUtils;
import com.bravimex.smartassist.features.upgrade.util.NetworkUtils;

import java.util.Map;

public class UpdateJobService extends JobService implements UpdateListener {

    /**
     * Key in the job extras holding the event id; startJob writes it and onStartJob reads it, and
     * a missing key reads as 0, which matches no case.
     */
    private static final String KEY_EVENT_ID = "eventId";

    private PendingIntent alarmIntent;
    private AlarmManager alarmManager = null;
    private AppUpdateHelper updateScheduler = null;
    /**
     * Kept so the asynchronous callbacks can finish the job; finishJob clears it so a second
     * callback does not finish the same job again.
     */
    private JobParameters currentJob;
    /**
     * True from sending a request until onResult or onStatus runs; it is an instance field, so it
     * guards only within this service instance.
     */
    private boolean requesting = false;

    @Override
    public boolean onStartJob(JobParameters jobParams) {
        int eventId = jobParams.getExtras().getInt(KEY_EVENT_ID);
        currentJob = jobParams;
        LogUtils.logInfo("UpdateJobService", "onStartJob(), eventId=" + eventId);
        // Event 1, and event 3 when it does not send a request, leave requesting false, so the job
        // ends as soon as this method returns.
        switch (eventId) {
            case 1:
                registerUpdateAlarm();
                break;
            case 2:
                requestUpdate();
                break;
            case 3:
                checkUpdate();
                break;
            default:
                break;
        }
        // While a request is in flight the job stays running; onResult or onStatus finishes it.
        return requesting;
    }

    @Override
    public boolean onStopJob(JobParameters jobParams) {
        // Returning false means a job stopped early is not rescheduled; requesting and currentJob
        // are left unchanged.
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.logInfo("UpdateJobService", "" + this);
        // Fetched here so the alarm manager and helper exist before the first onStartJob uses
        // them.
        initDependencies();
    }

    private void initDependencies() {
        if (alarmManager == null) {
            alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        }
        if (updateScheduler == null) {
            updateScheduler = AppUpdateHelper.getInstance(this);
        }
    }

    /**
     * Called for event 1 and after every request outcome, so at most one pending alarm stays
     * armed.
     */
    private void registerUpdateAlarm() {
        LogUtils.logInfo("UpdateJobService", "[registerUpdateAlarm]");
        PendingIntent intent = getAlarmIntent();
        if (alarmManager != null) {
            alarmManager.cancel(intent);
            // 24 * 3600 * 1000 = 86,400,000 ms, one day from now; it fits in an int, so the
            // product does not overflow before it is added to the long.
            long triggerAtTime = System.currentTimeMillis() + 24 * 3600 * 1000;
            alarmManager.cancel(intent);
            // With RTC the alarm does not wake the device; it is delivered at the next wake after
            // the trigger time.
            alarmManager.setExact(AlarmManager.RTC, triggerAtTime, intent);
        }
    }

    /**
     * Cached for this instance; an equal intent with request code 2100 gives a matching
     * PendingIntent, so cancel also removes an alarm set by an earlier service instance.
     */
    private PendingIntent getAlarmIntent() {
        if (alarmIntent == null) {
            Intent i = new Intent("com.update.alarm");
            i.setClass(this, UpdateReceiver.class);
            // Lets the broadcast reach the app even while its package is in the stopped state.
            i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            alarmIntent = PendingIntent.getBroadcast(this, 2100, i, 0);
        }
        return alarmIntent;
    }

    /**
     * Event 3 does nothing without a network; because a never-stored result reads as success, the
     * first run goes straight to auto-update.
     */
    private void checkUpdate() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (!wasLastRequestSuccessful()) {
                requestUpdate();
            } else {
                AutoUpdateManager.getInstance().executeAutoUpdate();
            }
        }
    }

    private void requestUpdate() {
        sendGetUpdateCountRequest();
    }

    /**
     * The requesting flag refuses a second request while one is in flight. onResult and onStatus
     * clear it and finish the job.
     */
    private void sendGetUpdateCountRequest() {
        RequestTask requestTask;
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (!requesting) {
                requesting = true;
                requestTask = new CheckMultipleVersionTask(this);
                requestTask.setListener(this);
                requestTask.startDefaultRequest();
            } else {
                LogUtils.logInfo("UpdateJobService", "[sendGetUpdateCountRequest] request is running");
            }
        } else {
            // Without a network the failure is recorded and the alarm re-armed, so a later event 3
            // retries; requesting stays false, so onStartJob returns false and the job ends with
            // no finishJob call.
            requesting = false;
            saveRequestResult(false);
            registerUpdateAlarm();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logInfo("UpdateJobService", "[onDestroy]");
    }

    /**
     * Clears the in-flight flag, then updates the count and records success so event 3 skips the
     * retry. It then re-arms the alarm and starts auto-update. Last, it finishes the job.
     */
    @Override
    public void onResult(BaseBean baseBean) {
        LogUtils.logInfo("UpdateJobService", "[OnSuccess]");
        requesting = false;
        handleUpdateResult(baseBean);
        saveRequestResult(true);
        registerUpdateAlarm();
        AutoUpdateManager.getInstance().executeAutoUpdate();
        finishJob();
    }

    /**
     * Any status callback is treated as a failure: it is recorded so event 3 retries, the alarm is
     * re-armed and the job is finished.
     */
    @Override
    public void onStatus(int statusCode) {
        LogUtils.logInfo("UpdateJobService", "[onFail]");
        requesting = false;
        saveRequestResult(false);
        registerUpdateAlarm();
        finishJob();
    }

    private void finishJob() {
        if (currentJob != null) {
            jobFinished(currentJob, false);
            currentJob = null;
        }
    }

    /**
     * Works out an update count and shows or clears the notice. No server info and no local
     * records gives -1 and changes nothing. No server info with local records, or server info with
     * children, calls syncStatuses. Server info with a null or empty children list gives 0, which
     * clears the notice.
     */
    private void handleUpdateResult(BaseBean baseBean) {
        UpgradeInfo2 upgradeInfo = null;

        if (baseBean instanceof UpgradeInfo2) {
            upgradeInfo = (UpgradeInfo2) baseBean;
        }

        Map<String, com.bravimex.smartassist.features.upgrade.ui.model.UpgradeInfo2> localInfoMap = updateScheduler.queryAll();

        // -1 means leave the stored count and the notification as they are; updatePackages goes to
        // syncStatuses and whatever it holds afterwards is shown with the count.
        int updateCount = -1;
        StringBuilder updatePackages = new StringBuilder();

        if (upgradeInfo == null) {
            if (localInfoMap != null && localInfoMap.size() > 0) {
                updateCount = updateScheduler.syncStatuses(upgradeInfo, null, localInfoMap, updatePackages, this);
            }
        } else if (upgradeInfo != null && upgradeInfo.getChildren() != null && upgradeInfo.getChildren().size() > 0) {
            updateCount = updateScheduler.syncStatuses(upgradeInfo, null, localInfoMap, updatePackages, this);
        } else {
            updateCount = 0;
        }

        if (updateCount != -1) {
            showUpdateNotice(updateCount, updatePackages.toString());
        }
    }

    /**
     * The count is stored first. A positive count shows the notification; zero or any other
     * non-positive count cancels it and resets the unread badge and the launcher count to 0.
     */
    private void showUpdateNotice(int updateCount, String updatePackages) {
        saveUpdateCount(updateCount);
        if (updateCount > 0) {
            UpgradeNotifier.getInstance(this).showUpdateCount(updateCount, updatePackages);
        } else {
            UpgradeNotifier.getInstance(this).cancelUpdateCount();
            UnreadBadgeUpdater.updateUnreadCount(this, getPackageName(),
                    "com.bravimex.upgrade.ui.AppListActivity", 0);
            AppInfo.notifyLauncherCount(this, 0);
        }
    }

    private void saveUpdateCount(int count) {
        SharedPreferences pref = getSharedPreferences("update_save_data",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("update_count", count);
        editor.apply();
    }

    /**
     * Read back by wasLastRequestSuccessful when event 3 decides whether to resend the request.
     */
    private void saveRequestResult(boolean result) {
        SharedPreferences pref = getSharedPreferences("update_save_data",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("last_update_request_result", result);
        editor.apply();
    }

    private boolean wasLastRequestSuccessful() {
        SharedPreferences pref = getSharedPreferences("update_save_data",
                Context.MODE_PRIVATE);
        // A missing key counts as success.
        return pref.getBoolean("last_update_request_result", true);
    }

    /**
     * Does nothing until the privacy agreement is accepted. Every call uses the same job id, so
     * scheduling replaces any job of this service still pending, and the newest event wins.
     */
    public static void startJob(Context context, int eventId) {
        LogUtils.logInfo("UpdateJobService", "startJob(), jobType=" + eventId);
        if (!PrivacyAgreement.initIfAccepted(context)) {
            LogUtils.logInfo("UpdateJobService", "startJob(), not init privacy, return");
            return;
        }
        JobScheduler s = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo.Builder b = new JobInfo.Builder(
                R.integer.job_id_update_service, new ComponentName(context.getPackageName(),
                UpdateJobService.class.getName()));
        // The job runs at least 1,000 ms after scheduling.
        b.setMinimumLatency(1000);
        PersistableBundle bd = new PersistableBundle();
        bd.putInt(KEY_EVENT_ID, eventId);
        b.setExtras(bd);
        if (s != null) {
            s.schedule(b.build());
        }
    }

}
