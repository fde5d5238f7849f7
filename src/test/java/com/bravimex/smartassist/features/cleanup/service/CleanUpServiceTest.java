/*
 * Drives the cleanup service through its screen-off path and checks which notification it posts.
 * Both tests prepare the app with prepareApp, create and start the service, deliver the time-up
 * broadcast by hand, then poll the notification manager through waitForNotification. The first
 * test gives the scan a large file and expects the junk title with a tap that opens
 * CleanUpMainActivity. The second reports nearly full storage and expects the storage title
 * instead of a scan result.
 */
package com.bravimex.smartassist.features.cleanup.service;

import static com.bravimex.smartassist.features.garbageclean.CleanTestSupport.prepareApp;
import static com.bravimex.smartassist.features.garbageclean.CleanTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.cleanup.CleanUpMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class CleanUpServiceTest {

    @Test
    public void tenSecondsAfterScreenOffAScanOverOneGigabytePostsTheJunkNotification() throws Exception {
        Application app = prepareApp();
        File big = new File(Environment.getExternalStorageDirectory(), "Download/big.tmp");
        big.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // Sizes the file to 1200 MiB (1200 × 1024 × 1024 bytes) without writing its data,
            // which is over the one gigabyte the test name calls for.
            file.setLength(1200L * 1024 * 1024);
        }
        // The service is created and started before the screen-off broadcast so its handling is in
        // place when that broadcast arrives.
        CleanUpService service = Robolectric.buildService(CleanUpService.class).create().startCommand(0, 1).get();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Runs the posted main-thread work so the alarm is registered before the scheduled alarms
        // are read.
        ShadowLooper.idleMainLooper();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent timeUp = null;
        // Instead of advancing the clock to the alarm, the loop finds the pending intent whose
        // saved intent has the time-up action and keeps it, the last one if several match. That
        // intent is then broadcast at once.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent saved = shadowOf(alarm.operation).getSavedIntent();
            if ("example.cleanup.SCREENOFF_TIME_UP".equals(saved.getAction())) {
                timeUp = saved;
            }
        }
        app.sendBroadcast(timeUp);

        Notification notification = waitForNotification(service);
        assertEquals(app.getString(R.string.cleanup_notification_rubbish_title),
                shadowOf(notification).getContentTitle().toString());
        assertEquals(CleanUpMainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void lowStorageIsNotifiedInsteadOfScanning() throws Exception {
        Application app = prepareApp();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1000 blocks with 50 free and 50 available, so 5% of external storage is left.
        // This leads to the low-storage notice with the plain cleanup title rather than a scan.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 50, 50);
        CleanUpService service = Robolectric.buildService(CleanUpService.class).create().startCommand(0, 1).get();

        // No screen-off step is needed here: the time-up broadcast is sent directly.
        app.sendBroadcast(new Intent("example.cleanup.SCREENOFF_TIME_UP"));
        assertEquals(app.getString(R.string.cleanup_notification_title),
                shadowOf(waitForNotification(service)).getContentTitle().toString());
    }

    /**
     * Polls with waitFor until the manager of the given context holds id 17485421, the id both
     * tests read, then returns that notification. waitFor throws AssertionError after 300 rounds.
     */
    private static Notification waitForNotification(Context context) throws Exception {
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).getNotification(17485421) != null);
        return shadowOf(manager).getNotification(17485421);
    }
}
