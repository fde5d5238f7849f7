/*
 * Posts a single high-importance notification with the given title and text that opens the memory
 * speed-up screen when tapped, and counts each post under a usage tag. On newer platforms it first
 * registers a channel whose id is the class's simple name.
 */
package com.bravimex.smartassist.features.memoryspeedup.utils.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.memoryspeedup.MemorySuMainActivity;

public class NotificationHelper {

    private static final String TAG = NotificationHelper.class.getSimpleName();

    public static void showRunningNotification(Context context, String title, String content) {

        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (manager == null) {
            LogUtil.logDebug(TAG, "showRunningProcessNotification(), manager is null, return.");
            return;
        }

        Notification.Builder builder = null;

        Bitmap largeIcon = BitmapFactory
                .decodeResource(context.getResources(),
                        R.drawable.ic_launcher);

        // Above API 25 a notification needs a channel. Creating one that already exists is allowed
        // and just updates its name, which here is set to the title.
        if (Build.VERSION.SDK_INT > 25) {
            builder = new Notification.Builder(context, TAG);

            NotificationChannel channel = new NotificationChannel(TAG, title,
                    NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        } else {
            builder = new Notification.Builder(context);
        }

        builder.setSmallIcon(R.drawable.memory_notify_small_icon)
                .setContentTitle(title)
                .setContentText(content);
        builder.setTicker("");
        builder.setLargeIcon(largeIcon);
        builder.setAutoCancel(true);

        Intent intentOpenMemoryActivity = new Intent(context, MemorySuMainActivity.class);
        intentOpenMemoryActivity.putExtra(AppHelper.EXTRA_SOURCE, "PUSH_MEMORY_SCAN");
        // Counted when the notification is posted, not when it is tapped.
        AppHelper.recordCount(context, "PUSH_MEMORY_SCAN_COUNT");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on every post.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0, intentOpenMemoryActivity, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();

        // The fixed id 16 means a new post replaces the previous one instead of stacking.
        manager.notify(16, notification);
    }

}
