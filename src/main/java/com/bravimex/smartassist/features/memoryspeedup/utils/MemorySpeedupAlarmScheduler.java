/*
 * Schedules the two memory speed-up alarms through AlarmManager: a weekly broadcast to
 * MemorySpeedupReceiver aimed at Monday, and a next-day start of MemorySpeedupService. The daily
 * alarm is armed only while the intelligent-acceleration setting is on, and it is cancelled
 * otherwise. scheduleAlarms runs both, Monday first. Both are one-shot exact alarms, so each fires
 * once and must be scheduled again to recur.
 */
package com.bravimex.smartassist.features.memoryspeedup.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.main.settings.SettingsKeyUtils;
import com.bravimex.smartassist.features.memoryspeedup.receiver.MemorySpeedupReceiver;
import com.bravimex.smartassist.features.memoryspeedup.service.MemorySpeedupService;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * MemorySpeedup alarm manager class.
 */
public class MemorySpeedupAlarmScheduler {

    private static final String TAG = MemorySpeedupAlarmScheduler.class.getSimpleName();

    public static void scheduleMondayAlarm(Context context) {
        Intent intent = new Intent(context, MemorySpeedupReceiver.class);
        intent.setAction("action_monday_alarm");
        PendingIntent sender = PendingIntent.getBroadcast(context, R.integer.timer_id_speed_monday, intent, 0);

        long currentTime = System.currentTimeMillis();
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        // Moves the date to Monday of the calendar's current week, keeps the current hour and
        // minute, and zeroes seconds and milliseconds. Example: on Wednesday 14:30:20 this gives
        // Monday 14:30:00 of the same week, which is already past, so a week is added below and
        // the alarm lands on the next Monday at 14:30:00.
        mCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);
        if (currentTime > mCalendar.getTimeInMillis()) {
            mCalendar.add(Calendar.WEEK_OF_MONTH, 1);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake a sleeping device; the alarm is delivered when the device next wakes.
        mAlarmManager.setExact(AlarmManager.RTC, mCalendar.getTimeInMillis(), sender);
    }

    public static void scheduleDailyAlarm(Context context) {
        Intent serviceIntent = new Intent(context, MemorySpeedupService.class);
        serviceIntent.setAction("action.day.alarm.arrive");
        PendingIntent sender = PendingIntent.getService(context, 0 , serviceIntent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        boolean isSmartAlarmOpen = SettingsKeyUtils.isIntelligentAccelerationEnabled(context);
        // With the setting off, an equal PendingIntent cancels any pending daily alarm.
        if (!isSmartAlarmOpen) {
            alarmManager.cancel(sender);
        } else {
            Calendar calendar = Calendar.getInstance();
            // The same time tomorrow, e.g. 09:15 today gives 09:15 tomorrow.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            LogUtil.logWarn(TAG, "startAlarmEveryDay-calendar:" + format.format(calendar.getTime()));
            alarmManager.setExact(AlarmManager.RTC, calendar.getTimeInMillis(), sender);
        }
    }

    public static void scheduleAlarms(Context context) {
        scheduleMondayAlarm(context);
        scheduleDailyAlarm(context);
    }

}
