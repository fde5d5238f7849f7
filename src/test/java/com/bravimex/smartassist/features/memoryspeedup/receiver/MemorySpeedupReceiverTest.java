/*
 * Schedules the weekly alarm, fires it by hand, and checks that it posts notification 16 opening
 * the memory speed-up screen. It also checks that an alarm for the same receiver is still
 * scheduled afterwards. One fake running app is added first, so there is a running app to report.
 * weeklyAlarm picks the alarm by the class its pending intent targets, because other alarms may be
 * scheduled too.
 */
package com.bravimex.smartassist.features.memoryspeedup.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.bravimex.smartassist.features.memoryspeedup.MemorySuMainActivity;
import com.bravimex.smartassist.features.memoryspeedup.support.RunningAppsSupport;
import com.bravimex.smartassist.features.memoryspeedup.utils.MemorySpeedupAlarmScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningAppsSupport.ShadowRunningActivityManager.class)
public class MemorySpeedupReceiverTest {

    @Test
    public void theWeeklyAlarmOnceDuePostsTheRunningAppsNotificationAndRearms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RunningAppsSupport.reset();
        RunningAppsSupport.addRunningApp(app, "com.example.game", 2001, 51200);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        MemorySpeedupAlarmScheduler.scheduleMondayAlarm(app);
        ShadowAlarmManager.ScheduledAlarm alarm = weeklyAlarm(alarms);
        // The first trigger lies in the future, so nothing has fired and no notification exists
        // yet.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertNull(shadowOf(notifications).getNotification(16));

        shadowOf(alarms).fireAlarm(alarm);
        // Handling the broadcast may post work to the main thread; idling the looper lets the
        // notification appear.
        ShadowLooper.idleMainLooper();

        Notification notification = shadowOf(notifications).getNotification(16);
        assertNotNull(notification);
        assertEquals(MemorySuMainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // An alarm for the receiver is still found after firing, which shows it was armed again.
        assertNotNull(weeklyAlarm(alarms));
    }

    /** The receiver's alarm among those the app's start schedules too. */
    private static ShadowAlarmManager.ScheduledAlarm weeklyAlarm(AlarmManager alarms) {
        // Returns the first match in scheduled order, or null when no alarm targets the receiver.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (MemorySpeedupReceiver.class.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }
}
