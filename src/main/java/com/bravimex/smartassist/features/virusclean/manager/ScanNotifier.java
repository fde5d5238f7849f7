/*
 * Posts a notification reporting that a scan found no risk, using a custom RemoteViews layout
 * whose title comes from a string resource formatted with the given number. Tapping it opens
 * ScannerActivity, and the notification then cancels itself. Each post uses the same tag and id,
 * so a new one replaces the one before.
 */
package com.bravimex.smartassist.features.virusclean.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.virusclean.ScannerActivity;

/**
 * Virus Scan notification manager.
 */
public class ScanNotifier {

    private final String CHANNEL_ID = "NotifyManager";

    private Context context;
    private NotificationManager notificationManager;

    public ScanNotifier(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void showNoRiskNotification(String virusNumber) {
        Notification.Builder builder = null;
        // Levels above 25 (Android 8.0 and later) need a channel before posting. The channel is
        // created on every call with high importance, and virusNumber is its displayed name.
        if(Build.VERSION.SDK_INT > 25) {
            builder = new Notification.Builder(context, CHANNEL_ID);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, virusNumber, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        } else {
            builder = new Notification.Builder(context);
        }
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.virus_check_safe_notification);
        rv.setTextViewText(R.id.notify_title, String.format(context.getResources().getString(
                R.string.str_not_find_risk), virusNumber));

        Intent notificationIntent = new Intent(context, ScannerActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing ScannerActivity forward and closes the
        // activities above it instead of stacking another copy.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        builder.setTicker(context.getText(R.string.app_name))
                .setSmallIcon(R.drawable.virusclean_notification_small_icon)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setContent(rv)
                .setWhen(System.currentTimeMillis());
        Notification notify = builder.build();
        notificationManager.notify("tag", 0, notify);
    }
}
