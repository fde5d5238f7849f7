/*
 * Posts and cancels the upgrade feature's status-bar notifications through one shared
 * NotificationManager. Notification id 0 shows download progress, 1 the count of available
 * updates, and 2 a finished install. On Android O and later each post first creates its channel.
 * Taps open AppListActivity through createAppIntent. getInstance must be given a context before
 * the singleton is first built, because the constructor reads the static appContext.
 */
package com.bravimex.smartassist.features.upgrade.core.monitor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.upgrade.ui.AppListActivity;
import com.bravimex.smartassist.features.upgrade.ui.model.UpgradeInfo2;

import java.text.DecimalFormat;

public class UpgradeNotifier {

    /**
     * Holds the application context, not the caller's, so a passed-in activity is not retained.
     * Only the first getInstance call sets it.
     */
    private static Context appContext;

    private NotificationManager notificationManager;

    private static class UpgradeNotifierHolder {
        static final UpgradeNotifier instance = new UpgradeNotifier();
    }

    /**
     * appContext is assigned before the holder class is touched, and the constructor depends on
     * that order. The first call must pass a non-null context; later contexts are ignored.
     */
    public static UpgradeNotifier getInstance(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        return UpgradeNotifierHolder.instance;
    }

    /**
     * Reads appContext, so it only works after getInstance has stored a context.
     */
    UpgradeNotifier() {
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Posts or replaces notification 0 with a progress bar, a percent label, the package name as
     * title and a tap intent to the app list.
     */
    public void showDownloadProgress(long downloaded, long total, String packageName) {
        Notification.Builder builder;
        // Greater than N_MR1 means API 26 and up, where a builder needs a channel id. Older builds
        // use the channel-less constructor.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            // builder and channel must share the same id
            String channelId = "NotifyManagerDownload";
            builder = new Notification.Builder(appContext, channelId);
            NotificationChannel channel = new NotificationChannel(channelId
                    , packageName, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        } else {
            builder = new Notification.Builder(appContext);
        }
        builder.setSmallIcon(R.drawable.notification_download_icon);
        // setProgress takes ints, so a total above Integer.MAX_VALUE is rescaled onto
        // 0..Integer.MAX_VALUE in float arithmetic. For example, total 2^32 and downloaded 2^31
        // give a fraction of 0.5, a value of about 1,073,741,824 and a label of "50%". The value
        // is clamped to at least 1.
        if (total > Integer.MAX_VALUE) {
            int value = (int) (Integer.MAX_VALUE * (downloaded * 1.0f / total));
            if (value < 1) {
                value = 1;
            }
            builder.setProgress(Integer.MAX_VALUE, value, false);
            builder.setContentInfo(formatPercent(value, Integer.MAX_VALUE));
        } else {
            // Totals that fit in an int are passed unscaled. The percent label is value/max
            // rounded to a whole percent, e.g. 456 of 1000 gives "46%".
            builder.setProgress((int) total, (int) downloaded, false);
            builder.setContentInfo(formatPercent((int) downloaded, (int) total));
        }
        // Ongoing, so the user cannot swipe it away while the download runs;
        // cancelDownloadAndInstall removes it.
        builder.setOngoing(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(packageName);
        builder.setContentText(appContext.getString(R.string.notify_download));
        // Download progress and update count use request code 0 with the same target intent, so
        // they share one PendingIntent. FLAG_UPDATE_CURRENT makes the latest extras win.
        PendingIntent contentIntent = PendingIntent.getActivity(
                appContext, 0, createAppIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        notificationManager.notify(0, builder.build());
    }

    /**
     * Posts notification 2 naming the installed upgrade. Tapping it opens the app list with extras
     * marking the finished install and carrying the upgrade title.
     */
    public void showInstallFinished(UpgradeInfo2 upgradeInfo) {
        Notification.Builder builder;
        // Shares channel id "NotifyManager" with showUpdateCount, so both post to one channel. The
        // channel name comes from the text passed where it is created.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            builder = new Notification.Builder(appContext, "NotifyManager");
            NotificationChannel channel = new NotificationChannel("NotifyManager"
                    , upgradeInfo.getDescription(), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        } else {
            builder = new Notification.Builder(appContext);
        }
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setOngoing(false);
        builder.setWhen(System.currentTimeMillis());
        // A zero max clears any progress bar left from an earlier build of this notification.
        builder.setProgress(0, 0, false);
        builder.setContentTitle(appContext.getString(R.string.notify_install_finish, upgradeInfo.getDescription()));
        builder.setContentInfo("");
        builder.setContentText(appContext.getString(R.string.click_view));
        Intent intent = createAppIntent();
        intent.putExtra("install_finish", true);
        intent.putExtra("install_finish_key", upgradeInfo.getTitle());
        // Request code 2 differs from the 0 used elsewhere. That keeps this PendingIntent, and its
        // install_finish extras, from being overwritten by the progress and count notifications.
        PendingIntent contentIntent = PendingIntent.getActivity(
                appContext, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);
        notificationManager.notify(2, builder.build());
    }

    /**
     * Posts notification 1 only when updateCount is positive. Zero or a negative count posts
     * nothing and leaves any earlier count notification in place.
     */
    public void showUpdateCount(int updateCount, String upgradeNotifyContent) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            builder = new Notification.Builder(appContext, "NotifyManager");
            NotificationChannel channel = new NotificationChannel("NotifyManager"
                    , upgradeNotifyContent, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        } else {
            builder = new Notification.Builder(appContext);
        }
        builder.setSmallIcon(R.drawable.notification_icon);
        if (updateCount > 0) {
            builder.setOngoing(false);
            builder.setWhen(System.currentTimeMillis());
            builder.setProgress(0, 0, false);
            // A count of 1 uses the singular string update_count, and 2 or more use
            // update_count_more. The ticker repeats the same choice.
            if (updateCount < 2) {
                builder.setContentTitle(appContext.getString(R.string.update_count, updateCount));
            } else {
                builder.setContentTitle(appContext.getString(R.string.update_count_more, updateCount));
            }
            builder.setContentInfo("");
            builder.setContentText(upgradeNotifyContent);
            if (updateCount < 2) {
                builder.setTicker(appContext.getString(R.string.update_count, updateCount));
            } else {
                builder.setTicker(appContext.getString(R.string.update_count_more, updateCount));
            }
            // Plays the default sound, unlike the silent low-importance download channel.
            builder.setDefaults(Notification.DEFAULT_SOUND);
            PendingIntent contentIntent = PendingIntent.getActivity(
                    appContext, 0, createAppIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);
            // Not auto-cancelled, so it stays after a tap until cancelUpdateCount is called.
            builder.setAutoCancel(false);
            notificationManager.notify(1, builder.build());
            // The event is recorded only when a notification was actually posted.
            AppHelper.recordEvent(appContext, "PUSH_UPGRADE_COUNT");
        }
    }

    /**
     * Removes download and install-finished notifications (ids 0 and 2) but not the update count
     * (id 1).
     */
    public void dismissAll() {
        cancelDownloadAndInstall();
    }

    /**
     * Clears the same ids as dismissAll.
     */
    public void dismissAllOnExit() {
        cancelDownloadAndInstall();
    }

    /**
     * Builds the tap target shared by all three notifications. The EXTRA_FROM marker tells
     * AppListActivity it was opened from a push.
     */
    private Intent createAppIntent() {
        Intent intent = new Intent();
        // With SINGLE_TOP, an AppListActivity already on top gets the intent through onNewIntent
        // instead of a new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(appContext, AppListActivity.class);
        intent.putExtra(AppHelper.EXTRA_FROM, "PUSH_UPGRADE");
        return intent;
    }

    /**
     * Cancels ids 0 and 2 only.
     */
    public void cancelDownloadAndInstall() {
        notificationManager.cancel(0);
        notificationManager.cancel(2);
    }

    public void cancelUpdateCount() {
        notificationManager.cancel(1);
    }

    public void cancelInstallFinished() {
        notificationManager.cancel(2);
    }

    /**
     * The "0%" pattern multiplies by 100 and rounds to a whole number, e.g. 1 of 3 gives "33%".
     */
    private String formatPercent(int value, int max) {
        return new DecimalFormat("0%").format(value * 1.0 / max);
    }
}
