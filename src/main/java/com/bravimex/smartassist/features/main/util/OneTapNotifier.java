/*
 * Posts a reminder notification that opens the one-tap optimize screen, only on Tuesdays and
 * Thursdays and at most once per local calendar day. notifyOneTap computes a day index and
 * compares it with the one read by getNotifyDay. It then saves the new index with saveNotifyDay,
 * builds and posts the notification, and logs an event. The index is kept in the
 * "onetap_preference" file.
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
import com.bravimex.smartassist.features.onetap.TapOptimizeActivity;

import java.util.Calendar;
import java.util.TimeZone;

public class OneTapNotifier {
    public static void notifyOneTap(Context context) {
        Calendar c = Calendar.getInstance();
        // Day of week comes from a calendar in the default time zone and locale.
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek != Calendar.TUESDAY && dayOfWeek != Calendar.THURSDAY) {
            return;
        }

        long offset = TimeZone.getDefault().getRawOffset();
        // Shifting epoch millis by the raw zone offset before dividing by 86,400,000 makes the
        // index roll over at local midnight. Example: at UTC+8, 01:00 Tuesday local is 17:00
        // Monday UTC, and the +8 h shift lands it on Tuesday's index. The raw offset leaves out
        // daylight saving time.
        long currentUtcDay = (c.getTimeInMillis() + offset) / (24 * 3600 * 1000);
        long notifyDay = getNotifyDay(context);

        if (notifyDay == currentUtcDay) {
            // Already shown today
            return;
        }

        // Saved before the notification manager check, so a day on which the manager is
        // unavailable still counts as shown.
        saveNotifyDay(context, currentUtcDay);

        String title = context.getString(R.string.notification_onetap_title);
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }

        Intent notifyIntent = new Intent(Intent.ACTION_VIEW);
        notifyIntent.setClass(context, TapOptimizeActivity.class);
        notifyIntent.putExtra(AppHelper.EXTRA_FROM, "PUSH_ONETAPOPTIMIZE");
        // Request code and notification id are both the title string's resource id, so a later
        // post replaces the earlier notification, and FLAG_UPDATE_CURRENT refreshes the extras of
        // the stored intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                R.string.notification_onetap_title, notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = null;
        // API 26 and above require a notification channel; the builder without a channel id is
        // used only on older versions.
        if (Build.VERSION.SDK_INT > 25) {
            String channelId = "NotifyOneTapUtils";
            builder = new Notification.Builder(context, channelId);
            NotificationChannel channel =
                    new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        } else {
            builder = new Notification.Builder(context);
        }

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        builder.setSmallIcon(R.drawable.ic_one_tap_white);
        builder.setLargeIcon(largeIcon);
        Notification.BigTextStyle style = new Notification.BigTextStyle(builder);

        style.setBigContentTitle(context.getString(R.string.notification_onetap_title));
        style.bigText(context.getString(R.string.notification_onetap_content));

        builder.setContentIntent(pendingIntent);
        builder.setContentTitle(context.getString(R.string.notification_onetap_title));
        builder.setContentText(context.getString(R.string.notification_onetap_content));
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        builder.setAutoCancel(true);
        manager.notify(R.string.notification_onetap_title, builder.build());

        // Logged only after the notification has been handed to the manager.
        AppHelper.logEvent("PUSH_ONETAPOPTIMIZE_COUNT");
    }

    private static void saveNotifyDay(Context context, long day) {
        SharedPreferences preferences =
                context.getSharedPreferences("onetap_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putLong("notify_display_time", day);
        editor.apply();
    }

    private static long getNotifyDay(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences("onetap_preference", Context.MODE_PRIVATE);
        // Returns 0 when nothing has been saved, an index far in the past, so the first qualifying
        // day always posts.
        return preferences.getLong("notify_display_time", 0);
    }
}
