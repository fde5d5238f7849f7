/*
 * Reads facts about the running app: screen width in pixels, package name, and version code and
 * name from PackageManager, plus a launcher count call that UpdateJobService makes with 0 when no
 * updates remain.
 */
package com.bravimex.smartassist.features.upgrade.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * 当前应用的信息
 */
public class AppInfo {

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionCode(Context context) {
        String versionCode = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(getPackageName(context),0);
            // Gives null if the package lookup fails; otherwise the int code as decimal text, so
            // 42 becomes "42".
            versionCode = "" + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static String getVersionName(Context context) {
        String versionName = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(getPackageName(context),0);
            // Adding to "" turns a null versionName into the text "null" rather than a null
            // result.
            versionName = "" + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static void notifyLauncherCount(Context context, int count) {
        // Logs the count and puts it in a local Bundle under "updates_count".
        LogUtils.logInfo("dana", "notify launcher count = " + count);
        Bundle bd = new Bundle();
        bd.putInt("updates_count", count);
    }

}
