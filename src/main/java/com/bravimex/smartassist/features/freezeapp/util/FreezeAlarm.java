/*
 * Schedules the two one-shot wall-clock alarms of the freeze feature: the auto-freeze broadcast to
 * FreezeJobService.TimerReceiver and the push broadcast to FreezerReceiver. scheduleAll is the
 * entry point, and it sets both alarms only when ForceStopLauncher reports the freeze component
 * present. Each alarm uses request code 0 with a fixed intent, so scheduling again replaces the
 * earlier alarm of the same kind.
 */
package com.bravimex.smartassist.features.freezeapp.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.common.freeze.ForceStopLauncher;
import com.bravimex.smartassist.features.freezeapp.receiver.FreezerReceiver;
import com.bravimex.smartassist.features.freezeapp.service.FreezeJobService;
import com.bravimex.smartassist.features.main.settings.SettingsKeyUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FreezeAlarm {

    private static final String TAG = FreezeAlarm.class.getSimpleName();

    /**
     * Set freeze alarm
     */
    public static void scheduleFreezeAlarm(Context context) {
        LogUtil.logWarn(TAG, "startAlarmOnMonth-isAutoFreeze:"
                + SettingsKeyUtils.isAutoFreezingEnabled(context));

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent call = new Intent(context, FreezeJobService.TimerReceiver.class);
        call.setAction("ape.assist.AUTO_FREEZE_PUSH");
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, call, 0);

        // When auto-freezing is off, the same PendingIntent is cancelled, so an alarm set earlier
        // stops firing. When it is on, the delay comes from the external XML period in days. A
        // period of 0 falls back to the not-used setting, read as a number of months.
        if (!SettingsKeyUtils.isAutoFreezingEnabled(context)) {
            am.cancel(pi);
        } else {
            int leastTime = XmlConfig.getPeriodFromXml();
            LogUtil.logWarn(TAG, "startAlarmOnMonth: config period:" + leastTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            if (leastTime == 0) {
                // Example: a setting of "2" puts the alarm two calendar months from now.
                // Non-numeric text makes parseInt throw NumberFormatException, which is not caught
                // here.
                calendar.add(Calendar.MONTH,
                        Integer.parseInt(SettingsKeyUtils.getNotUsedTimeSetting(context)));
            } else {
                calendar.add(Calendar.DATE, leastTime);
            }
            LogUtil.logWarn(TAG, "startAlarmOnMonth-start:" + df.format(Calendar.getInstance().getTime()) + ", " + "end:" + df.format(calendar.getTime()));
            long time = calendar.getTimeInMillis();
            // RTC fires at wall-clock time without waking the device. The alarm is one-shot and
            // repeats only if it is scheduled again.
            am.setExact(AlarmManager.RTC, time, pi);
        }
    }

    public static void scheduleTimerPush(Context context) {
        // The trigger time is now plus the configured notify period. For example, unit index 4
        // with size 1 gives 2419200000 ms, which is 28 days ahead.
        long time = FreezeUtil.loadPeriodMillis(context);

        Intent intent = new Intent(context, FreezerReceiver.class);
        intent.setAction("com.bravimex.smartassist.receiver.ACTION.PUSH");
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time + System.currentTimeMillis());

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        LogUtil.logWarn(TAG, "startTimerPushFreezeApp-calendar:"
                + df.format(calendar.getTime()));

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setExact(AlarmManager.RTC, calendar.getTimeInMillis(), sender);
    }

    public static void scheduleAll(Context context) {
        if (!ForceStopLauncher.isFreezeExist(context)) {
            LogUtil.logWarn(TAG,"freeze not exist!");
        } else {
            FreezeAlarm.scheduleFreezeAlarm(context);
            FreezeAlarm.scheduleTimerPush(context);
        }
    }
}
