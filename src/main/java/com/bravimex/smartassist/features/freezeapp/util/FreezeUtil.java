/*
 * Freezes and unfreezes apps through ForceStopLauncher and converts freeze periods between
 * milliseconds, unit indexes and string resources. freezeApp sends a pkg/state bundle, then reads
 * the package's enabled setting back to decide whether to tell AppManager the app was removed or
 * installed. freezeExpiredApps runs that for every state-1 row and rewrites the row. The period
 * helpers share one unit encoding (0 just, 1 minute, 2 hour, 3 day, 4 week, 5 month), and
 * loadPeriodMillis stores its result in the static periodUnit and periodMillis fields.
 */
package com.bravimex.smartassist.features.freezeapp.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.common.app.AppManager;
import com.bravimex.smartassist.common.app.AppUtils;
import com.bravimex.smartassist.common.freeze.ForceStopLauncher;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.freezeapp.database.FreezeAppDao;
import com.bravimex.smartassist.features.freezeapp.model.AppInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FreezeUtil {
    private static final String TAG = "FreezeUtil";

    /**
     * These start at month and 2419200000 ms, one 28-day month. Both are public and mutable, so a
     * read returns whatever the last loadPeriodMillis call stored.
     */
    public static int periodUnit = 5;//0-just; 1-minute; 2-hour; 3-day; 4-week; 5-month
    public static long periodMillis = 2419200000L;//time interval

    /**
     * Every row with state 1 is passed to freezeApp with freezeState 0, then stored as state 0
     * with the current time. The row is updated whatever result the enabled-state check in
     * freezeApp gets.
     */
    public static void freezeExpiredApps(Context context, PackageManager pm) {
        FreezeAppDao dao = FreezeAppDao.getInstance(context);
        List<AppInfo> appList = FreezeAppDao.getInstance(context)
                .getByState(1L);

        // A null or empty result ends the call with no freeze commands and no updates.
        if (appList == null || appList.size() <= 0) {
            return;
        }

        for (AppInfo info : appList) {
            freezeApp(context, pm, info, 0);
            info.setState(0);
            info.setFreezeTime(System.currentTimeMillis());
            dao.update(info);
        }
    }

    /**
     * Any freezeState other than 1 takes the unfreeze branch. Success is judged from the enabled
     * setting read right after the command is sent, where disabled means frozen. Because an
     * unknown package counts as frozen, freezing one reports success and unfreezing one reports
     * failure.
     */
    public static void freezeApp(Context context, PackageManager pm, AppInfo info,
                                     int freezeState) {
        LogUtil.logError(TAG, "freezePackage-pkg:" + info.getPackageName()
                + " ,state:" + freezeState);

        Bundle bundle = new Bundle();
        bundle.putString("pkg", info.getPackageName());
        bundle.putInt("state", freezeState);
        ForceStopLauncher.sendFreezeCommand(context, bundle);

        //Check if freeze-package is success before notifying the app manager
        if (freezeState == 1) {
            boolean isSuccess = isPackageFreezed2(info.getPackageName());
            LogUtil.logError(TAG, "freezePackage-freeze success:" + isSuccess);
            if (isSuccess) {
                AppManager.getInstance().onAppRemoved(info.getPackageName());
            }
        } else {
            boolean isSuccess = !isPackageFreezed2(info.getPackageName());
            LogUtil.logError(TAG, "freezePackage-unfreeze success:" + isSuccess);
            if (isSuccess) {
                AppManager.getInstance().onAppInstalled(info.getPackageName());
            }
        }
    }

    /**
     * Check if one package is freezed; a package that cannot be looked up counts as freezed
     */
    public static boolean isPackageFreezed2(String pkg) {
        Context context = AppHelper.getContext();
        try {
            int state = context.getPackageManager().getApplicationEnabledSetting(pkg);
            // Only COMPONENT_ENABLED_STATE_DISABLED counts as frozen. DEFAULT, ENABLED,
            // DISABLED_USER and DISABLED_UNTIL_USED all return false.
            return state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        } catch (Exception e) {
            LogUtil.logInfo(TAG, "isPackageFreezed(), [" + pkg + "] is not installed.");
        }
        return true;
    }

    /**
     * Check if one package should be added in database
     */
    public static boolean shouldAddToDb(Context context, String name) {

        Set<String> inputMethods = new HashSet<String>();
        String pkg = context.getPackageName();
        PackageManager pm = context.getPackageManager();

        inputMethods.addAll(AppUtils.getInputMethodPackages(context));

        LogUtil.logError("isNeedAddInDB", "isSystemApp:" + AppUtils.isSystemAppByName(pm, name));
        // Rejects this app's own package, any input-method package and any package AppUtils
        // reports as a system app.
        return !pkg.equals(name) && !inputMethods.contains(name)
                && !AppUtils.isSystemAppByName(pm, name);
    }

    /**
     * Picks the largest unit whose threshold val reaches and returns [unit, count], with count
     * rounded down. The thresholds are 28 days for month, 7 days for week, 1 day for day, 1 hour
     * for hour and 5 minutes for minute. Example: 10 days (864000000 ms) gives [4, 1], and 45
     * minutes gives [1, 45]. Anything under 5 minutes, including to before from, gives [0, 0], the
     * "just" unit.
     */
    public static int[] splitDuration(long from, long to) {
        int[] duration = {0, 0};// [0]-periodIndex [1]-periodSize
        long val = to - from;
        if (val >= 2419200000L) {
            duration[0] = 5;
            duration[1] = (int) (val / 2419200000L);
        } else if (val >= 604800000L) {
            duration[0] = 4;
            duration[1] = (int) (val / 604800000L);
        } else if (val >= 86400000L) {
            duration[0] = 3;
            duration[1] = (int) (val / 86400000L);
        } else if (val >= 3600000L) {
            duration[0] = 2;
            duration[1] = (int) (val / 3600000L);
        } else if (val >= 300000L) {
            duration[0] = 1;
            // The minute branch divides by one minute, not by its 5-minute threshold, so 7 minutes
            // gives 7.
            duration[1] = (int) (val / 60000L);
        } else {
            duration[0] = 0;
            duration[1] = 0;
        }

        return duration;
    }

    /**
     * Returns -1 for an unknown unit. Only val 1 selects the singular string, so 0 and every count
     * above 1 get the plural.
     */
    public static int getPeriodStringRes(int unit, int val) {
        int resID = -1;
        switch (unit) {
            case 0:
                resID = R.string.freeze_period_just;
                break;
            case 1:
                resID = (val == 1) ? R.string.freeze_period_minute : R.string.freeze_period_minutes;
                break;
            case 2:
                resID = (val == 1) ? R.string.freeze_period_hour : R.string.freeze_period_hours;
                break;
            case 3:
                resID = (val == 1) ? R.string.freeze_period_day : R.string.freeze_period_days;
                break;
            case 4:
                resID = (val == 1) ? R.string.freeze_period_week : R.string.freeze_period_weeks;
                break;
            case 5:
                resID = (val == 1) ? R.string.freeze_period_month : R.string.freeze_period_months;
                break;
            default:
                break;
        }

        return resID;
    }

    /**
     * Returns the milliseconds in one unit. Unit 0 and any unknown unit give 0, and a month is
     * fixed at 28 days.
     */
    public static long getPeriodMillis(int unit) {
        long time = 0;
        switch (unit) {
            case 0:
                break;
            case 1:
                time = 60000L;
                break;
            case 2:
                time = 3600000L;
                break;
            case 3:
                time = 86400000L;
                break;
            case 4:
                time = 604800000L;
                break;
            case 5:
                time = 2419200000L;
                break;
            default:
                break;
        }

        return time;
    }

    /**
     * index uses the 0 to 5 unit encoding of getPeriodMillis, and the count is the configured
     * notify period size, read from config again for each use. Index 0 or an unknown index returns
     * an empty string.
     */
    public static String getPeriodText(Context context, int index) {
        String text = "";
        switch (index) {
            case 0:
                break;
            case 1:
                text = String.format(context.getString(
                        (XmlConfig.getNotifyPeriodSize(context) == 1)
                                ? R.string.freeze_period_minute : R.string.freeze_period_minutes),
                        XmlConfig.getNotifyPeriodSize(context));
                break;
            case 2:
                text = String.format(context.getString(
                        (XmlConfig.getNotifyPeriodSize(context) == 1)
                                ? R.string.freeze_period_hour : R.string.freeze_period_hours),
                        XmlConfig.getNotifyPeriodSize(context));
                break;
            case 3:
                text = String.format(context.getString(
                        (XmlConfig.getNotifyPeriodSize(context) == 1)
                                ? R.string.freeze_period_day : R.string.freeze_period_days),
                        XmlConfig.getNotifyPeriodSize(context));
                break;
            case 4:
                text = String.format(context.getString(
                        (XmlConfig.getNotifyPeriodSize(context) == 1)
                                ? R.string.freeze_period_week : R.string.freeze_period_weeks),
                        XmlConfig.getNotifyPeriodSize(context));
                break;
            case 5:
                text = String.format(context.getString(
                        (XmlConfig.getNotifyPeriodSize(context) == 1)
                                ? R.string.freeze_period_month : R.string.freeze_period_months),
                        XmlConfig.getNotifyPeriodSize(context));
                break;
            default:
                break;
        }

        return text;
    }

    public static long loadPeriodMillis(Context context) {

        int index = XmlConfig.getNotifyPeriodUnit(context);
        int size = XmlConfig.getNotifyPeriodSize(context);

        // The config unit starts at minute (0 minute through 4 month), so it is shifted up by one
        // into the periodUnit encoding. An out-of-range index keeps the previous periodUnit.
        // Example: index 2 with size 3 gives unit 3, so 3 × 86400000 = 259200000 ms. A size of 0
        // gives 0.
        switch (index) {
            case 0:
                periodUnit = 1;
                break;
            case 1:
                periodUnit = 2;
                break;
            case 2:
                periodUnit = 3;
                break;
            case 3:
                periodUnit = 4;
                break;
            case 4:
                periodUnit = 5;
                break;
            default:
                break;
        }
        // size is widened to long before the multiplication, so large sizes do not overflow int.
        periodMillis = size * FreezeUtil.getPeriodMillis(periodUnit);

        return periodMillis;
    }
}
