/*
 * Prepares a Robolectric application for update-store tests. setUp clears static singletons by
 * reflection, so objects, cached state and download tasks from an earlier test don't carry over.
 * It then points the long-lived notifier at the current application, initialises AutoUpdateManager
 * and grants permissions. install registers fake packages with the shadow PackageManager, and
 * waitFor drives the main looper while polling a condition.
 */
package com.bravimex.smartassist.features.upgrade;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.bravimex.smartassist.features.upgrade.core.setting.AutoUpdateManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test plumbing for the update store: installed apps, fresh app singletons per test, and waiting
 * for work that real threads hand to the main looper.
 */
public class UpgradeTestSupport {

    /**
     * Call this at the start of each test, before the code under test builds its singletons;
     * otherwise they keep an earlier test's Application.
     */
    public static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        String p = "com.bravimex.smartassist.features.upgrade.";
        // Clearing each static instance field drops the object an earlier test created.
        ReflectionHelpers.setStaticField(classOf(p + "core.data.AppUpdateHelper"), "instance", null);
        ReflectionHelpers.setStaticField(classOf(p + "core.data.AppKeyStore"), "instance", null);
        ReflectionHelpers.setStaticField(classOf(p + "core.data.cache.BitmapCache"), "instance", null);
        // The notifier's instance lives in a holder class and is not cleared. Instead its context
        // and NotificationManager are rebound, so shadow notification checks see what it posts in
        // this test.
        ReflectionHelpers.setStaticField(classOf(p + "core.monitor.UpgradeNotifier"), "appContext", app);
        Object notifier = ReflectionHelpers.getStaticField(classOf(p + "core.monitor.UpgradeNotifier$UpgradeNotifierHolder"), "instance");
        ReflectionHelpers.setField(notifier, "notificationManager", app.getSystemService(NotificationManager.class));
        ((Map<?, ?>) ReflectionHelpers.getStaticField(classOf(p + "core.download.DownloadManager"), "taskMap")).clear();
        // This runs after the resets, and after the DownloadManager task map was emptied above, so
        // no earlier test's tasks remain.
        AutoUpdateManager.getInstance().init(app);
        // Robolectric's shadow application then reports these two permissions as granted to
        // permission checks.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE);
        return app;
    }

    /**
     * The versionName is "v" plus the code, so versionCode 3 gives "v3". The label goes into
     * nonLocalizedLabel, so getApplicationLabel returns it without resources.
     */
    public static void install(Context context, String pkg, String label, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.versionName = "v" + versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /**
     * Polls for up to 20 seconds. Each round advances the main looper clock by 20 ms, running work
     * due in that time, then checks the condition and sleeps 20 ms so background threads progress.
     * On timeout the test fails, naming what it waited for.
     */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Looks classes up by name so that nested holders and classes not visible from this package
     * can still be reached. A missing class ends set-up with IllegalStateException.
     */
    private static Class<?> classOf(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
