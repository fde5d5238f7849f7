/*
 * The test installs four packages with install times relative to the current time and adds one
 * usage record to the shadow UsageStatsManager. The result therefore does not depend on when the
 * test runs. With the argument 1, getUnLaunchSets is expected to return only the third-party
 * package that was installed long ago and never used.
 */
package com.bravimex.smartassist.common.freeze;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bravimex.smartassist.common.util.AppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ForceStopLauncherTest {
    /**
     * 2,419,200,000 ms is 28 x 86,400,000, i.e. 28 days.
     */
    private static final long MONTH = 2419200000L;
    private Application app;
    private PackageManager pm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppHelper.init(app);
        pm = app.getPackageManager();
    }

    private void install(String pkg, long firstInstallTime, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.firstInstallTime = firstInstallTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(pm).installPackage(info);
    }

    @Test
    public void unLaunchSetsHoldOnlyOldUnusedThirdPartyApps() {
        long now = System.currentTimeMillis();
        // Three packages are installed 84 days ago and one 14 days ago; only the last is flagged
        // as system.
        install("com.example.unused", now - 3 * MONTH, false);
        install("com.example.used", now - 3 * MONTH, false);
        install("com.example.fresh", now - MONTH / 2, false);
        install("com.example.system", now - 3 * MONTH, true);
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // Only com.example.used gets a usage record, last used 7 days ago.
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.used")
                        .setFirstTimeStamp(now - MONTH / 2).setLastTimeStamp(now - MONTH / 4)
                        .setLastTimeUsed(now - MONTH / 4).build());

        // The one-element list excludes used (recent use), fresh (recent install) and system (the
        // system flag).
        assertEquals(Collections.singletonList("com.example.unused"), ForceStopLauncher.getUnLaunchSets(app, 1));
    }
}
