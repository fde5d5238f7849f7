/*
 * Arms a one-shot exact alarm that broadcasts the cache-update action to
 * VirusJobService.TimerReceiver one day from now. rescheduleCacheUpdate simply arms it again.
 */
package com.bravimex.smartassist.features.virusclean.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bravimex.smartassist.features.virusclean.service.VirusJobService;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ScanAlarmScheduler {

    private static final String TAG = ScanAlarmScheduler.class.getSimpleName();

    public static void scheduleCacheUpdate(Context context) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Intent mIntent = new Intent(context, VirusJobService.TimerReceiver.class);
        mIntent.setAction("ape.assist.VIRUS_UPDATE_CACHE");
        // The same request code, action and target make this PendingIntent match on each call, so
        // cancel removes an earlier alarm before setExact arms the new one.
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, mIntent, 0);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // One calendar day ahead: a call at 10:00 fires at 10:00 the next day. RTC does not wake
        // the device.
        calendar.add(Calendar.DATE, 1);

        // Define AlarmManager
        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        mAlarmManager.cancel(operation);
        mAlarmManager.setExact(AlarmManager.RTC,
                calendar.getTimeInMillis(), operation);
    }

    public static void rescheduleCacheUpdate(Context context) {
        scheduleCacheUpdate(context);
    }

}
