/*
 * Gives the virus and freeze tests a fresh application and direct handles on shadowed system
 * services. freshApp clears each listed manager, store, database helper and cache, then resets and
 * accepts the privacy agreement so its initialisation runs again. installApp registers packages,
 * while sendAlarmFor and pendingJob let a test fire an alarm or run a scheduled job by hand.
 * waitFor pumps the main looper until background work reports done. Tests call freshApp before the
 * others.
 */
package com.bravimex.smartassist.features.virusclean;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;

import com.bravimex.smartassist.common.app.AppManager;
import com.bravimex.smartassist.features.freezeapp.database.FreezeAppDao;
import com.bravimex.smartassist.features.freezeapp.database.FreezeDbHelper;
import com.bravimex.smartassist.features.freezeapp.model.FreezeAppCache;
import com.bravimex.smartassist.features.freezeapp.model.UnfreezeAppCache;
import com.bravimex.smartassist.features.main.privacyclause.PrivacyAgreement;
import com.bravimex.smartassist.features.virusclean.database.VirusDbHelper;
import com.bravimex.smartassist.features.virusclean.database.VirusRecordStore;
import com.bravimex.smartassist.features.virusclean.manager.FileAndAppManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.Callable;

/** Shared set-up of the virus and freeze tests. */
public final class VirusFreezeTestSupport {
    private VirusFreezeTestSupport() {
    }

    /** Drops the singletons a previous test left bound to its application; accepts the privacy clause. */
    public static Context freshApp() {
        // Two VirusScanManager classes are cleared, one in the manager package and one in this
        // package. Each listed class needs a static field named instance, or ReflectionHelpers
        // throws.
        for (Class<?> c : new Class<?>[]{VirusRecordStore.class, VirusDbHelper.class, FileAndAppManager.class,
                com.bravimex.smartassist.features.virusclean.manager.VirusScanManager.class, VirusScanManager.class,
                AppManager.class, FreezeAppDao.class, FreezeDbHelper.class, FreezeAppCache.class, UnfreezeAppCache.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        // The flag is cleared so initIfAccepted below does not see it left set by an earlier test.
        PrivacyAgreement.tmsInitialized = false;
        Context app = RuntimeEnvironment.getApplication();
        // Acceptance is stored first so initIfAccepted sees the clause as accepted.
        PrivacyAgreement.setAgreementAccepted(app, true);
        PrivacyAgreement.initIfAccepted(app);
        return app;
    }

    /**
     * Sets no version but does set a source path. For example, com.example.clean.app gets
     * /data/app/com.example.clean.app/base.apk. The label goes into both name and
     * nonLocalizedLabel.
     */
    public static void installApp(Context app, String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Fires the scheduled alarm that targets the given receiver (the app's start schedules others too). */
    public static void sendAlarmFor(Context app, Class<?> receiver) throws Exception {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            // Matches on the component class of the intent saved in each PendingIntent. Only the
            // first match is sent; other alarms stay scheduled.
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                // Fires the saved intent as the alarm would. The test in this document idles the
                // main looper afterwards so the receiver runs.
                alarm.operation.send();
                return;
            }
        }
        throw new AssertionError("no alarm for " + receiver.getName());
    }

    /** The parameters JobScheduler would hand the pending job. */
    public static JobParameters pendingJob(Context app, int jobId) {
        // The job must already be scheduled, because getPendingJob gives null for an id that has
        // no pending job.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(jobId);
        // JobParameters has no public constructor, so a hidden one is called by reflection. Its
        // parameter types must match the platform Robolectric runs. Only the job id and the
        // scheduled extras carry real values; everything else is null, zero or false.
        return ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, jobId), ClassParameter.from(PersistableBundle.class, job.getExtras()),
                ClassParameter.from(Bundle.class, null), ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null));
    }

    /** Runs the main looper until the condition holds (background threads post to it), at most 60 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before any idling, so a condition that is already true returns
        // at once. idle() runs only work already due and does not move the clock, so delayed posts
        // stay pending.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
