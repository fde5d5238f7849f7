/*
 * Posts the cleanup notifications and decides whether free external storage has fallen below a
 * configured percentage. Both show methods build the same kind of notification (launcher large
 * icon, cleanup small icon, auto-cancel) and differ only in the activity a tap opens. They post
 * under the same notification id, so whichever runs later replaces the one already shown.
 * needsResidueNotification only returns a decision and posts nothing itself.
 */
package com.bravimex.smartassist.features.garbageclean.module.cleanup;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.garbageclean.GarbageCleanMainActivity;
import com.bravimex.smartassist.features.garbageclean.UnloadingResidueActivity;
import com.bravimex.smartassist.features.main.settings.SettingsKeyUtils;

import java.io.File;

public class CleanNotifier {

    private static final String NOTIFY_TAG = "NotificationUtils";

    /**
     * Display notification
     *
     * @param context
     *            Context parameters
     * @param title
     *            Notification header
     * @param content
     *            Notification content
     */
    public static void showNotificationWithExtra(Context context,
                                                 String title, String content, String showTabStr) {
        LogUtil.logWarn(NOTIFY_TAG, "showNotification");
        // Without the notification service the method logs and returns before building anything.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            LogUtil.logDebug(NOTIFY_TAG, "showNotification(), error: manager is null, return.");
            return;
        }
        Bitmap bitIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_launcher);
        // Judgment SDK Version
        Notification.Builder builder;
        String channelId = NOTIFY_TAG;
        // Notification channels exist from API 26, one above N_MR1. There the builder must name a
        // channel, and the channel is registered with the manager before notify. The title passed
        // in also becomes the channel's user-visible name.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            builder = new Notification.Builder(context, channelId);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(notificationChannel);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.cleanup_notification_small_icon)
                .setContentTitle(title).setContentText(content);
        builder.setTicker("");
        builder.setLargeIcon(bitIcon);
        // Auto-cancel removes the notification when the user taps it.
        builder.setAutoCancel(true);
        Intent intent = new Intent(context, GarbageCleanMainActivity.class);
        // A null or empty showTabStr opens the activity without the tab extra.
        if (!TextUtils.isEmpty(showTabStr)) {
            intent.putExtra(AppHelper.EXTRA_SHOW_TAB, showTabStr);
        }
        // With request code 0 and FLAG_UPDATE_CURRENT, a pending intent for the same activity is
        // reused and its extras are replaced by this call's. An older notification's tap therefore
        // carries the newest tab value.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        // This fixed id is shared with showResidueNotification, so the two notifications replace
        // each other instead of stacking.
        manager.notify(17485421, builder.build());
    }

    /**
     * Clean up notification information
     *
     * @param context
     * 		 Context parameters
     * @param title
     * 		 Notification header
     * @param content
     * 		 Notification content
     */
    public static void showResidueNotification(Context context, String title,
                                        String content) {
        LogUtil.logWarn(NOTIFY_TAG, "showNotification");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            LogUtil.logDebug(NOTIFY_TAG, "showNotification(), error: manager is null, return.");
            return;
        }
        Bitmap bitIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_launcher);
        // Judgment SDK Version
        Notification.Builder builder;
        String channelId = NOTIFY_TAG;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            builder = new Notification.Builder(context, channelId);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(notificationChannel);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.cleanup_notification_small_icon)
                .setContentTitle(title).setContentText(content);
        builder.setTicker("");
        builder.setLargeIcon(bitIcon);
        builder.setAutoCancel(true);
        // Tapping opens UnloadingResidueActivity with no extras.
        PendingIntent pi = PendingIntent.getActivity(context, 0,
                new Intent(context, UnloadingResidueActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pi);
        manager.notify(17485421, builder.build());
    }

    public static boolean needsResidueNotification(Context context) {
        File sdCardDir = Environment.getExternalStorageDirectory();
        String sdcardFsMounted = Environment.getExternalStorageState();
        boolean needNotificationShow = false;
        // Only mounted external storage is measured; in every other state the method returns
        // false.
        if (sdcardFsMounted.equals(Environment.MEDIA_MOUNTED)) {
            StatFs sf = new StatFs(sdCardDir.getPath());
            long allBlocks = sf.getBlockCount();
            long availableBlocks = sf.getAvailableBlocks();
            // Fraction of free blocks: 5,000 available of 100,000 total gives 0.05, shown as 5 in
            // the log.
            float available = availableBlocks / (float) allBlocks;
            String residueStoragePercent = SettingsKeyUtils.getResidueStorageSetting(context);
            // The setting is a percentage string, and "-1" switches the check off so the result
            // stays false.
            if (!residueStoragePercent
                    .equals("-1")) {
                // A setting that is not a number makes Float.valueOf throw NumberFormatException
                // out of this method.
                float residueStoragePercentFloat = Float
                        .valueOf(residueStoragePercent);
                LogUtil.logWarn(NOTIFY_TAG, "needNotificationShow residueStoragePercent:"
                        + residueStoragePercentFloat);
                LogUtil.logWarn(NOTIFY_TAG, "needNotificationShow available:" + available
                        * 100);
                // The comparison is strict: with 5% free, a setting of "10" gives true and a
                // setting of "5" gives false.
                if (available * 100 < residueStoragePercentFloat) {
                    needNotificationShow = true;
                }
            }
        }
        return needNotificationShow;
    }
}
