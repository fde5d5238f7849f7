/*
 * Follows the scheduled notify scan of junk cleaning from a date change to the posted
 * notification. GarbageTimeReceiver receives a date-changed intent and must leave a pending job.
 * With the broadcast service created, a screen-off broadcast leads to a second pending job. The
 * test runs that job itself in GarbageJobService, using parameters built by jobParameters. The
 * scan of a large seeded file should post the junk notification that opens
 * GarbageCleanMainActivity.
 */
package com.bravimex.smartassist.features.garbageclean;

import static com.bravimex.smartassist.features.garbageclean.CleanTestSupport.jobParameters;
import static com.bravimex.smartassist.features.garbageclean.CleanTestSupport.prepareApp;
import static com.bravimex.smartassist.features.garbageclean.CleanTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.garbageclean.module.listener.GarbageTimeReceiver;
import com.bravimex.smartassist.features.garbageclean.module.service.GarbageCleanBroadCastService;
import com.bravimex.smartassist.features.garbageclean.module.service.GarbageJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScheduledCleanTest {

    @Test
    public void screenOffSchedulesTheNotifyScanWhichPostsTheJunkNotification() throws Exception {
        Application app = prepareApp();
        File junk = new File(Environment.getExternalStorageDirectory(), "Download/big.tmp");
        junk.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(junk, "rw")) {
            // Sizes the file to 60 MiB (60 × 1024 × 1024 bytes) without writing its data, giving
            // the scan junk to report.
            file.setLength(60L * 1024 * 1024);
        }
        // Created so it is present to receive the screen-off broadcast below.
        Robolectric.buildService(GarbageCleanBroadCastService.class).create();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        new GarbageTimeReceiver().onReceive(app, new Intent(Intent.ACTION_DATE_CHANGED));
        // The date change leaves a job pending under the base id plus one.
        assertNotNull(scheduler.getPendingJob(2131230741 + 1));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        // Moving the looper clock 11 seconds ahead runs the delayed work after screen-off, which
        // leaves the job under the base id plus three.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        GarbageJobService jobService = Robolectric.buildService(GarbageJobService.class).create().get();
        // jobParameters builds the hidden JobParameters from that JobInfo, so the service sees the
        // job's id and extras.
        jobService.onStartJob(jobParameters(scheduler.getPendingJob(2131230741 + 3)));

        final NotificationManager manager =
                (NotificationManager) jobService.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).getNotification(17485421) != null);
        Notification notification = shadowOf(manager).getNotification(17485421);
        assertEquals(app.getString(R.string.cleanup_notification_rubbish_title),
                shadowOf(notification).getContentTitle().toString());
        assertEquals(GarbageCleanMainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
