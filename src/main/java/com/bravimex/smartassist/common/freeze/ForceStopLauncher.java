package com.bravimex.smartassist.common.freeze;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.common.app.AppManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Freezing and force-stopping of other packages. The app runs as a system app, so it may change
 * other packages' enabled state and force-stop them itself.
 */
public class ForceStopLauncher {
    private static final String TAG = "ForceStopLauncher";

    /** One month of the freeze settings is 28 days (as FreezeUtil counts it). */
    private static final long MONTH_MILLIS = 2419200000L;

    /**
     * Bundle {"pkg": package, "state": 1 to freeze (disable), anything else to unfreeze (enable)}.
     */
    public static void sendFreezeCommand(Context context, Bundle args) {
        String pkg = args.getString("pkg");
        int state = args.getInt("state") == 1 ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                : PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        try {
            context.getPackageManager().setApplicationEnabledSetting(pkg, state, 0);
        } catch (SecurityException | IllegalArgumentException e) {
            LogUtil.logError(TAG, "sendFreezeCommand failed for " + pkg, e);
        }
    }

    public static boolean isFreezeExist(Context context) {
        return true;
    }

    public static boolean canLaunch(Context context) {
        return true;
    }

    /**
     * Installed third-party packages (this app excepted) installed before the period and not used
     * within it.
     */
    public static List<String> getUnLaunchSets(Context context, int months) {
        long now = System.currentTimeMillis();
        long since = now - months * MONTH_MILLIS;
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        Map<String, UsageStats> usage = usm.queryAndAggregateUsageStats(since, now);
        PackageManager pm = context.getPackageManager();
        List<String> result = new ArrayList<>();
        for (String pkg : AppManager.getInstance().getThirdPartyApps().keySet()) {
            UsageStats stats = usage.get(pkg);
            if (pkg.equals(context.getPackageName()) || (stats != null && stats.getLastTimeUsed() >= since)) {
                continue;
            }
            try {
                if (pm.getPackageInfo(pkg, 0).firstInstallTime < since) {
                    result.add(pkg);
                }
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.logInfo(TAG, "getUnLaunchSets, " + pkg + " is gone");
            }
        }
        return result;
    }

    /** Bundle {"forcestop": ArrayList of packages}: stops each one. */
    public static void forceStop(Context context, Bundle args) {
        ArrayList<String> packages = args.getStringArrayList("forcestop");
        if (packages == null) {
            return;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (String pkg : packages) {
            forceStopPackage(am, pkg);
        }
    }

    public static void launch(Activity activity, Bundle args) {
        forceStop(activity, args);
    }

    /** ActivityManager.forceStopPackage is hidden; without it the package's background processes are killed. */
    private static void forceStopPackage(ActivityManager am, String pkg) {
        try {
            Method method = ActivityManager.class.getMethod("forceStopPackage", String.class);
            method.invoke(am, pkg);
        } catch (Exception e) {
            LogUtil.logWarn(TAG, "forceStopPackage unavailable, killing " + pkg);
            am.killBackgroundProcesses(pkg);
        }
    }
}
