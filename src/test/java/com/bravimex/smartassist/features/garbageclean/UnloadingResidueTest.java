/*
 * Follows uninstall residue from the package-removed broadcast to its deletion. The test first
 * confirms that GarbageTimeReceiver is the manifest's receiver for the removal. That receiver
 * schedules a job naming the removed package. The test runs the job in GarbageJobService, opens
 * UnloadingResidueActivity from the notification's intent and presses clean. The clean request
 * goes out as a service intent, which the test feeds to GarbageCleanService before checking that
 * only the removed package's folders were deleted.
 */
package com.bravimex.smartassist.features.garbageclean;

import static com.bravimex.smartassist.features.garbageclean.CleanTestSupport.prepareApp;
import static com.bravimex.smartassist.features.garbageclean.CleanTestSupport.seed;
import static com.bravimex.smartassist.features.garbageclean.CleanTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.garbageclean.module.listener.GarbageTimeReceiver;
import com.bravimex.smartassist.features.garbageclean.module.service.GarbageCleanService;
import com.bravimex.smartassist.features.garbageclean.module.service.GarbageJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UnloadingResidueTest {

    @Test
    public void removingAnAppWithLeftoversOffersToCleanThem() throws Exception {
        Application app = prepareApp();
        // 4000 bytes in data and 1000 in obb belong to the removed package. The photo lies outside
        // it and must survive.
        File data = seed("Android/data/com.gone.app/files/a.bin", 4000);
        File obb = seed("Android/obb/com.gone.app/main.obb", 1000);
        File photo = seed("DCIM/photo.jpg", 5000);

        // The manifest routes the removal to GarbageTimeReceiver; it is delivered as the system would.
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.gone.app"));
        // Resolving the receivers checks the manifest routing: the first match must be
        // GarbageTimeReceiver.
        ResolveInfo receiver = app.getPackageManager().queryBroadcastReceivers(removed, 0).get(0);
        assertEquals(GarbageTimeReceiver.class.getName(), receiver.activityInfo.name);
        new GarbageTimeReceiver().onReceive(app, removed);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job under the base id plus two carries the removed package name in its extras.
        JobInfo job = scheduler.getPendingJob(2131230741 + 2);
        assertEquals("com.gone.app", job.getExtras().getString("packageName"));

        final GarbageJobService jobService = Robolectric.buildService(GarbageJobService.class).create().get();
        // The job is run by hand, with parameters built from its JobInfo.
        jobService.onStartJob(CleanTestSupport.jobParameters(job));
        final NotificationManager manager =
                (NotificationManager) jobService.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).getNotification(17485421) != null);
        Intent open = shadowOf(shadowOf(manager).getNotification(17485421).contentIntent).getSavedIntent();
        assertEquals(UnloadingResidueActivity.class.getName(), open.getComponent().getClassName());

        final UnloadingResidueActivity activity = Robolectric.buildActivity(UnloadingResidueActivity.class, open).setup().get();
        // Residue is 4000 + 1000 = 5000 bytes, shown as 5000 / 1024 = 4.9.
        assertEquals("4.9", ((TextView) activity.findViewById(R.id.cleanup_act_main_suggest_size)).getText().toString());
        CleanTestSupport.layout((android.support.v7.widget.RecyclerView) activity.findViewById(R.id.cleanup_act_main_recycler_view));
        activity.findViewById(R.id.cleanup_act_main_btn).performClick();
        // Earlier service starts may already be recorded, so intents with no action are skipped
        // until the clean request turns up.
        Intent clean = shadowOf(app).getNextStartedService();
        while (clean != null && clean.getAction() == null) {
            clean = shadowOf(app).getNextStartedService();
        }
        assertEquals("action_clean_unloading_residue_background", clean.getAction());
        // Started services are only recorded, so GarbageCleanService is built with that intent to
        // carry out the deletion.
        Robolectric.buildService(GarbageCleanService.class, clean).create().startCommand(0, 1);
        waitFor(() -> !data.exists() && !obb.exists() && activity.isFinishing());
        assertTrue(photo.exists());
    }
}
