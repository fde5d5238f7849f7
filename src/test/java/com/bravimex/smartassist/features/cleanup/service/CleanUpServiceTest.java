package com.bravimex.smartassist.features.cleanup.service;

import static com.bravimex.smartassist.features.garbageclean.CleanTestSupport.prepareApp;
import static com.bravimex.smartassist.features.garbageclean.CleanTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
            file.setLength(1200L * 1024 * 1024);
        }
        Robolectric.buildService(CleanUpService.class).create().startCommand(0, 1);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent timeUp = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        app.sendBroadcast(timeUp);

        Notification notification = waitForNotification(app);
        assertEquals(app.getString(R.string.cleanup_notification_rubbish_title),
                shadowOf(notification).getContentTitle().toString());
        assertEquals(CleanUpMainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void lowStorageIsNotifiedInsteadOfScanning() throws Exception {
        Application app = prepareApp();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 50, 50);
        Robolectric.buildService(CleanUpService.class).create().startCommand(0, 1);

        app.sendBroadcast(new Intent("example.cleanup.SCREENOFF_TIME_UP"));
        assertEquals(app.getString(R.string.cleanup_notification_title),
                shadowOf(waitForNotification(app)).getContentTitle().toString());
    }

    private static Notification waitForNotification(Application app) throws Exception {
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).getNotification(17485421) != null);
        return assertNotNullAndGet(shadowOf(manager).getNotification(17485421));
    }

    private static Notification assertNotNullAndGet(Notification notification) {
        assertNotNull(notification);
        return notification;
    }
}
