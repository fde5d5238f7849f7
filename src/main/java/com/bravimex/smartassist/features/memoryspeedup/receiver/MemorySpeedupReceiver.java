package com.bravimex.smartassist.features.memoryspeedup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.memoryspeedup.utils.MemorySpeedupAlarmScheduler;
import com.bravimex.smartassist.features.memoryspeedup.utils.MemorySuAppManager;
import com.bravimex.smartassist.features.memoryspeedup.utils.notification.NotificationHelper;

/**
 * Weekly (Monday) memory reminder, set by MemorySpeedupAlarmScheduler.scheduleMondayAlarm (action
 * "action_monday_alarm"): arms next week's alarm and, when apps are running in the background,
 * posts the notification that opens the speed-up screen.
 */
public class MemorySpeedupReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"action_monday_alarm".equals(intent.getAction())) {
            return;
        }
        MemorySpeedupAlarmScheduler.scheduleMondayAlarm(context);
        int count = new MemorySuAppManager(context.getApplicationContext()).getRunningApps().size();
        if (count > 0) {
            NotificationHelper.showRunningNotification(context,
                    context.getString(R.string.memory_su_notify_title),
                    context.getResources().getQuantityString(R.plurals.memory_su_notify_content, count, count));
        }
    }
}
