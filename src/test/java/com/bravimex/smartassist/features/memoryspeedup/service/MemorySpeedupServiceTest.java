/*
 * Starts the speed-up service with its daily alarm action under a chosen amount of free memory,
 * then counts the prompt dialogs it shows. One low-memory spell must give a single prompt, and a
 * recovery must allow the next one. Each call builds a fresh service instance, so the asked-once
 * state has to outlive a single instance for the second call to stay silent.
 */
package com.bravimex.smartassist.features.memoryspeedup.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.bravimex.smartassist.features.memoryspeedup.utils.dialog.MemoryAccelerationPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MemorySpeedupServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theDailyAlarmAsksToSpeedUpOncePerLowMemorySpell() {
        dailyAlarm(1024L); // almost no free memory
        assertTrue(ShadowDialog.getLatestDialog() instanceof MemoryAccelerationPrefs);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Handling the daily alarm also leaves a next alarm scheduled.
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());

        dailyAlarm(1024L); // still low: already asked
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Half of Long.MAX_VALUE is far above any real memory size, so the service sees memory as
        // recovered.
        dailyAlarm(Long.MAX_VALUE / 2); // recovered
        dailyAlarm(1024L); // low again: asks again
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    private void dailyAlarm(long availableBytes) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = availableBytes;
        // Each call replaces the shadow's memory info, so availMem is the value the service reads
        // when it handles the next start.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        Intent alarm = new Intent(app, MemorySpeedupService.class).setAction("action.day.alarm.arrive");
        // create followed by startCommand delivers the alarm intent the way a started service
        // receives it.
        Robolectric.buildService(MemorySpeedupService.class, alarm).create().startCommand(0, 1);
    }
}
