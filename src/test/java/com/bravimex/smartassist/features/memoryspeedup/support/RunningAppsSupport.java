/*
 * Fakes a device with running apps for Robolectric tests. addRunningApp installs a launchable
 * package and registers a running service for it, and the shadow reports each process's PSS and
 * records every package passed to killBackgroundProcesses. The services list, the PSS map and the
 * kill list are static, so they are shared across tests and activities until reset clears them;
 * callers reset before adding apps. waitFor lets work on other threads finish by sleeping and
 * idling the main looper in turn.
 */
package com.bravimex.smartassist.features.memoryspeedup.support;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test device: installed launchable apps with a running service each, the memory (PSS) of their
 * processes, and a record of every package stopped through killBackgroundProcesses. Use with
 * {@code @Config(shadows = RunningAppsSupport.ShadowRunningActivityManager.class)}.
 */
public class RunningAppsSupport {

    /**
     * Every service added since the last reset, in insertion order; the list is copied into the
     * ActivityManager shadow on each add.
     */
    private static final List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();

    /** Installs a launchable app whose service runs in process {@code pid} using {@code pssKb}. */
    public static void addRunningApp(Context context, String pkg, int pid, int pssKb) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = pkg;
        // The package also gets a matching launcher activity below, so queries for launchable apps
        // find it.
        shadowOf(context.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER), launcher);

        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(pkg, pkg + ".Worker");
        // The process name is the package name and the uid is 10000 plus the pid, which gives each
        // app a distinct uid in the application range. The pid is also the key into the PSS map.
        service.process = pkg;
        service.pid = pid;
        service.uid = 10000 + pid;
        services.add(service);
        ShadowRunningActivityManager.pss.put(pid, pssKb);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A fresh copy of the whole list replaces the shadow's services, so after three calls the
        // shadow reports all three apps.
        shadowOf(am).setServices(new ArrayList<>(services));
    }

    public static List<String> killedPackages() {
        // Returns the live list, so a read after reset sees it empty.
        return ShadowRunningActivityManager.killed;
    }

    /** Runs the main looper (and lets worker threads run) until the condition holds, for up to 5 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 100 rounds of 50 ms real sleep, about 5 s in all. The condition is checked
        // before each sleep, so a condition that already holds returns at once.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.call());
    }

    public static void reset() {
        services.clear();
        ShadowRunningActivityManager.pss.clear();
        ShadowRunningActivityManager.killed.clear();
    }

    @Implements(ActivityManager.class)
    public static class ShadowRunningActivityManager extends ShadowActivityManager {
        /**
         * PSS in kB, keyed by pid.
         */
        static final Map<Integer, Integer> pss = new HashMap<>();
        static final List<String> killed = new ArrayList<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // Returns one MemoryInfo per requested pid, in the same order. Only dalvikPss is
            // filled in, and a pid that was never added gets 0.
            Debug.MemoryInfo[] result = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                result[i] = new Debug.MemoryInfo();
                Integer kb = pss.get(pids[i]);
                result[i].dalvikPss = kb == null ? 0 : kb;
            }
            return result;
        }

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            // The base shadow still handles the kill, and the name is also logged. The lock is
            // there because the call may come from a worker thread.
            super.killBackgroundProcesses(packageName);
            synchronized (killed) {
                killed.add(packageName);
            }
        }
    }
}
