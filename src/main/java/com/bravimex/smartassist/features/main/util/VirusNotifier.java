/*
 * Posts a weekly reminder notification that opens the virus scanner, only on Sundays and at most
 * once per local calendar day. notifyVirusScan derives a local day index and stops if getNotifyDay
 * returns the same index. Otherwise it saves the index with saveNotifyDay, builds and posts the
 * notification, and logs an event. All three preference methods share the "virus_preference" file,
 * where saveLastUseTime also keeps a wall-clock timestamp.
 */
package com.bravimex.smartassist.features.main.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.virusclean.ScannerActivity;

import java.util.Calendar;
import java.util.TimeZone;

public class VirusNotifier {
    private static long weekMillis = 7 * 24 * 60 * 60 * 1000;

    public static void notifyVirusScan(Context context) {
        Calendar c = Calendar.getInstance();
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek != Calendar.SUNDAY) {
            return;
        }

        long offset = TimeZone.getDefault().getRawOffset();
        // Adding the raw zone offset before dividing by 86,400,000 makes the index change at local
        // midnight, with daylight saving left out. Example: 23:30 Sunday at UTC-5 is 04:30 Monday
        // UTC, and the -5 h shift keeps it on Sunday's index.
        long currentUtcDay = (c.getTimeInMillis() + offset) / (24 * 3600 * 1000);
        long notifyDay = getNotifyDay(context);

        if (notifyDay == currentUtcDay) {
            // Already shown today
            return;
        }

        // Recorded before the manager check, so an unavailable notification manager still uses up
        // the day.
        saveNotifyDay(context, currentUtcDay);

        String title = context.getString(R.string.notification_virus_title);
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }

        Intent notifyIntent = new Intent(Intent.ACTION_VIEW);
        notifyIntent.setClass(context, ScannerActivity.class);
        notifyIntent.putExtra(AppHelper.EXTRA_FROM, "PUSH_ANTIVIRUS");
        // The title's resource id serves as both request code and notification id, so each post
        // replaces the previous one and FLAG_UPDATE_CURRENT updates the extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                R.string.notification_virus_title, notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = null;
        // Channels are required from API 26; older versions use the builder without a channel.
        if (Build.VERSION.SDK_INT > 25) {
            String channelId = "NotifyVirusUtils";
            builder = new Notification.Builder(context, channelId);
            NotificationChannel channel =
                    new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        } else {
            builder = new Notification.Builder(context);
        }
        
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        builder.setSmallIcon(R.drawable.virusclean_notification_small_icon);
        builder.setLargeIcon(largeIcon);
        Notification.BigTextStyle style = new Notification.BigTextStyle(builder);

        style.setBigContentTitle(context.getString(R.string.notification_virus_title));
        style.bigText(context.getString(R.string.notification_virus_content));

        builder.setContentIntent(pendingIntent);
        builder.setContentTitle(context.getString(R.string.notification_virus_title));
        builder.setContentText(context.getString(R.string.notification_virus_content));
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        builder.setAutoCancel(true);
        manager.notify(R.string.notification_virus_title, builder.build());

        // Logged only after the notification has been handed to the manager.
        AppHelper.logEvent("PUSH_ANTIVIRUS_COUNT");
    }

    public static void saveLastUseTime(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences("virus_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Stores milliseconds since the epoch under "last_use_time", unlike the day index kept
        // under "notify_display_time".
        editor.putLong("last_use_time", System.currentTimeMillis());
        editor.apply();
    }

    private static void saveNotifyDay(Context context, long day) {
        SharedPreferences preferences =
                context.getSharedPreferences("virus_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putLong("notify_display_time", day);
        editor.apply();
    }

    private static long getNotifyDay(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences("virus_preference", Context.MODE_PRIVATE);
        // Returns 0 when nothing has been saved, an index far in the past, so the first Sunday
        // always posts.
        return preferences.getLong("notify_display_time", 0);
    }
}
