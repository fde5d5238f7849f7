/*
 * Posts two periodic freeze notifications from a JobService. Event 1 lists frozen apps that have
 * stayed disabled past the push period. Event 2 lists apps that ForceStopLauncher reports as not
 * launched within the configured period. startJob2 queues a job carrying the event id:
 * FreezerReceiver's push action triggers event 1 and TimerReceiver's auto-freeze action triggers
 * event 2. Taps and buttons on each notification send broadcasts back to FreezerReceiver, and
 * neither notification is posted until the device has been up for two hours.
 */
package com.bravimex.smartassist.features.freezeapp.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.common.freeze.ForceStopLauncher;
import com.bravimex.smartassist.features.freezeapp.database.FreezeAppDao;
import com.bravimex.smartassist.features.freezeapp.model.AppInfo;
import com.bravimex.smartassist.features.freezeapp.receiver.FreezerReceiver;
import com.bravimex.smartassist.features.freezeapp.util.FreezeAlarm;
import com.bravimex.smartassist.features.freezeapp.util.FreezeUtil;
import com.bravimex.smartassist.features.freezeapp.util.PackageUtil;
import com.bravimex.smartassist.features.freezeapp.util.XmlConfig;
import com.bravimex.smartassist.features.main.settings.SettingsKeyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the freeze notifications in jobs scheduled with {@link JobScheduler}.
 */
public class FreezeJobService extends JobService {

    private static final String TAG = "FreezeJobService";

    @Override
    public boolean onStartJob(final JobParameters params) {
        PersistableBundle persistableBundle = params.getExtras();
        // getInt returns 0 for a missing key, so a job without an eventId, or with any id other
        // than 1 or 2, does nothing but finish.
        int eventId = persistableBundle.getInt("eventId");
        LogUtil.logWarn(TAG, "onStartJob(), eventId=" + eventId);
        Context context = getApplicationContext();
        switch (eventId) {
            case 1:
                // The FreezeAlarm call comes before the notification, so it runs even when
                // showFreezePush2 returns early; the same holds for event 2.
                FreezeAlarm.scheduleTimerPush(context);
                showFreezePush2(context);
                break;

            case 2:
                FreezeAlarm.scheduleFreezeAlarm(context);
                showAutoFreezeNotification2(context);
                break;
        }
        // All the work above runs synchronously within this call, so the job is reported finished,
        // with no reschedule, before returning.
        jobFinished(params, false);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false tells JobScheduler not to retry the job if it is stopped.
        return false;
    }

    /**
     * show freeze push.
     *
     * @param context Context
     */
    private static void showFreezePush2(Context context) {
        LogUtil.logWarn(TAG, "showFreezePush: ");
        // Integer division truncates, so 1 h 59 min since boot gives 1 and skips the push, while 2
        // h gives 2 and continues.
        long bootTime = SystemClock.elapsedRealtime();
        long hours = bootTime / (1000 * 60 * 60);
        if(hours > 1){
            NotificationManager manager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            if (manager == null) {
                LogUtil.logDebug(TAG, "showFreezePush(), error: manager is null, return.");
                return;
            }

            // An app qualifies only once the current time minus its stored freeze time reaches
            // this many milliseconds.
            long pushPeriod = FreezeUtil.loadPeriodMillis(context);
            // Fixed at 5 and used only to pick the period wording through
            // FreezeUtil.getPeriodText.
            int periodMode = 5;

            // 休眠通知
            StringBuilder freezeText = new StringBuilder();
            // Load the objects
            List<AppInfo> appFreezeObjects = FreezeAppDao.getInstance(context)
                    .getByState(1L);
            // No records in state 1 means nothing is frozen, so no notification is built.
            if (appFreezeObjects.size() == 0) {
                LogUtil.logWarn(TAG, "showFreezePush-appFreezeObjects.size=0");
                return;
            }

            LogUtil.logWarn(TAG, "showFreezePush-PERIOD_MODE:" + periodMode);
            // iterate over list, select the disabled apps past the period
            List<AppInfo> objectsSelected = new ArrayList<>();
            PackageManager packageManager = context.getPackageManager();
            for (AppInfo object : appFreezeObjects) {
                // Both conditions must hold: the record is old enough, and the system still
                // reports the package DISABLED. A state-1 record whose app has since been enabled
                // is therefore left out.
                if (System.currentTimeMillis() - object.getFreezeTime() >= pushPeriod
                        && packageManager.getApplicationEnabledSetting(object.getPackageName()) ==
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    objectsSelected.add(object);
                }
            }

            if (objectsSelected.size() == 0) {
                LogUtil.logWarn(TAG, "showFreezePush-objectsSelected.size=0");
                return;
            }

            String periodText = FreezeUtil.getPeriodText(context, periodMode);
            // The text names at most two labels. One app uses the single-name string and two apps
            // use both names. Three or more reuse the first two labels with the three-or-more
            // string, so five selected apps still show only the first two labels.
            if (objectsSelected.size() == 1) {
                freezeText.append(context.getString(R.string.freeze_exceed_one,
                        objectsSelected.get(0).getLabel(), periodText));
            } else if (objectsSelected.size() == 2) {
                freezeText.append(context.getString(R.string.freeze_exceed_two,
                        objectsSelected.get(0).getLabel(),
                        objectsSelected.get(1).getLabel(), periodText));
            } else if (objectsSelected.size() >= 3) {
                freezeText.append(context.getString(R.string.freeze_exceed_three,
                        objectsSelected.get(0).getLabel(),
                        objectsSelected.get(1).getLabel(), periodText));
            }

            LogUtil.logWarn(TAG, "showFreezePush: SIZE:" + objectsSelected.size());

            // Tapping the notification sends the freeze-fragment action to FreezerReceiver, which
            // opens FreezeMainActivity on the freeze page.
            Intent intent = new Intent(context, FreezerReceiver.class);
            intent.setAction("action.launch.freeze.fragment");
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

            Notification.Builder builder;
            String description = freezeText.toString();
            // if the version is greater than 7.1, must set channelId.
            String channelId = "FreezeJobService";
            // Notification channels exist from API 26, which is what SDK_INT > N_MR1 selects.
            // Older releases use the builder without a channel.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                builder = new Notification.Builder(context, channelId);
            } else {
                builder = new Notification.Builder(context);
            }

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                NotificationChannel notificationChannel =
                        new NotificationChannel(channelId, description,
                                NotificationManager.IMPORTANCE_HIGH);
                // The notification text is used as the channel's visible name. Creating a channel
                // with an id that already exists updates that channel rather than adding a second
                // one.
                manager.createNotificationChannel(notificationChannel);
            }

            Bitmap ico = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

            builder.setSmallIcon(R.drawable.freeze_notification_small_drawable);
            builder.setLargeIcon(ico);
            // Big view
            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(builder);
            bigTextStyle.bigText(description);

            builder.setContentIntent(pendingIntent);
            builder.setContentText(description);
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            builder.setAutoCancel(true);
            // Posted with id 4097 and no tag, so each new push replaces the previous one instead
            // of stacking.
            manager.notify(4097,
                    builder.build());
        }
    }

    private static void showAutoFreezeNotification2(Context context) {
        // Uses the same two-hour uptime gate as showFreezePush2.
        long bootTime = SystemClock.elapsedRealtime();
        long hours = bootTime / (1000 * 60 * 60);
        if (hours > 1) {
            NotificationManager manager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            if (manager == null) {
                LogUtil.logDebug(TAG, "showAutoFreezeNotification(), error: manager is null, return.");
                return;
            }

            // The not-used-time setting is read as text, and a non-numeric value makes parseInt
            // throw NumberFormatException.
            int periodMonth = Integer.parseInt(SettingsKeyUtils
                    .getNotUsedTimeSetting(context));
            // These are the package names ForceStopLauncher reports for periodMonth. An empty list
            // ends here without a notification.
            List<String> unLaunchSets = ForceStopLauncher.getUnLaunchSets(context, periodMonth);
            LogUtil.logWarn(TAG, "showAutoFreezeNotification-periodMonth:" + periodMonth + " ,unLaunchSets.size:" + unLaunchSets.size());
            if (unLaunchSets.isEmpty()) {
                return;
            }

            PackageManager packageManager = context.getPackageManager();
            String periodText = "";
            // Wording is chosen on two axes: plural when periodMonth > 1, and months when
            // XmlConfig.getPeriodFromXml() is 0, days otherwise. For example, periodMonth 3 with
            // config 0 formats freeze_period_months with "3", and periodMonth 1 with a non-zero
            // config uses freeze_period_day.
            if (periodMonth > 1) {
                if (XmlConfig.getPeriodFromXml() == 0) {
                    periodText = String.format(context.getString(R.string.freeze_period_months),
                            Integer.toString(periodMonth));
                } else {
                    periodText = String.format(context.getString(R.string.freeze_period_days),
                            Integer.toString(periodMonth));
                }
            } else {
                if (XmlConfig.getPeriodFromXml() == 0) {
                    periodText = String.format(context.getString(R.string.freeze_period_month),
                            Integer.toString(periodMonth));
                } else {
                    periodText = String.format(context.getString(R.string.freeze_period_day),
                            Integer.toString(periodMonth));
                }
            }

            String title = "";
            // As in the push above, at most the first two labels are named. More than two apps use
            // title3, exactly two use title2, and one app uses title1; the list cannot be empty
            // here.
            if (unLaunchSets.size() > 2) {
                title = context.getString(R.string.freeze_auto_freeze_title3,
                        PackageUtil.getAppLabel(packageManager, unLaunchSets.get(0)),
                        PackageUtil.getAppLabel(packageManager, unLaunchSets.get(1)),
                        periodText);
            } else if (unLaunchSets.size() > 1) {
                title = context.getString(R.string.freeze_auto_freeze_title2,
                        PackageUtil.getAppLabel(packageManager, unLaunchSets.get(0)),
                        PackageUtil.getAppLabel(packageManager, unLaunchSets.get(1)),
                        periodText);
            } else {
                title = context.getString(R.string.freeze_auto_freeze_title1,
                        PackageUtil.getAppLabel(packageManager, unLaunchSets.get(0)),
                        periodText);
            }

            Notification.Builder builder;
            // if the version is greater than 7.1, must set channelId.
            String channelId = "FreezeJobService";
            final String description = title;

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                builder = new Notification.Builder(context, channelId);
            } else {
                builder = new Notification.Builder(context);
            }

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                NotificationChannel notificationChannel =
                        new NotificationChannel(channelId, description,
                                NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(notificationChannel);
            }

            // The collapsed content is this custom layout, holding the title and a settings
            // button, rather than plain text.
            RemoteViews contentView = new RemoteViews(context.getPackageName(),
                    R.layout.freeze_auto_notification);
            contentView.setTextViewText(R.id.notify_title, title);

            // The settings button sends an implicit broadcast with the skin-setting action.
            // FreezerReceiver handles it by opening SettingsActivity and cancelling this
            // notification.
            Intent intent = new Intent();
            intent.setAction("com.bravimex.smartassist.start.skin.setting");
            final PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, 0, intent, 0);
            contentView.setOnClickPendingIntent(R.id.setting, pendingIntent1);

            Intent intent2 = new Intent(context, FreezerReceiver.class);
            intent2.setAction("action.launch.unfreeze.fragment");
            // Request code 0 is shared with pendingIntent1, but the different actions keep the two
            // PendingIntents distinct.
            final PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 0, intent2, 0);

            builder.setTicker(context.getText(R.string.app_name))
                    .setSmallIcon(R.drawable.freeze_notification_small_drawable)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent2)
                    .setContent(contentView)
                    .setWhen(System.currentTimeMillis());
            final Notification notification = builder.build();

            // Tag "tag" and id 4098 must match the cancel call in FreezerReceiver's skin-setting
            // case, or the settings button would leave this notification showing.
            manager.notify("tag", 4098, notification);
        }
    }

    public static void startJob2(Context context, int eventId) {
        LogUtil.logWarn(TAG, "startJob(), jobType=" + eventId);
        JobScheduler jobScheduler = (JobScheduler)
                context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job id is the same on every call, and scheduling a job under an id that is already
        // pending replaces it, so only the latest event id waits to run.
        JobInfo.Builder builder = new JobInfo.Builder(
                R.integer.job_id_freeze_service,
                new ComponentName(context.getPackageName(),
                        FreezeJobService.class.getName()));

        // The job waits at least one second before it may run.
        builder.setMinimumLatency(1000L);
        //set eventId.eventId means the job type.
        PersistableBundle persistableBundle = new PersistableBundle();
        // The event id travels in the job extras and is read back in onStartJob to choose which
        // notification to post.
        persistableBundle.putInt("eventId", eventId);
        builder.setExtras(persistableBundle);

        if (jobScheduler != null) {
            jobScheduler.schedule(builder.build());
        }
    }

    /**
     * Timer broadcast receiver for the auto freeze push job
     */
    public static class TimerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the auto-freeze push action is acted on; it queues event 2, the
            // not-recently-launched notification.
            if ("ape.assist.AUTO_FREEZE_PUSH".equals(action)) {
                startJob2(context, 2);
            }
        }
    }

}
