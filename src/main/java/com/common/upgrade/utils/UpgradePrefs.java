package com.common.upgrade.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The upgrade check's stored state: the last check time and the version the user chose to ignore.
 */
public class UpgradePrefs {
    private static final String PREFS = "common_upgrade";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveCheckTime(Context context, long time) {
        prefs(context).edit().putLong("check_time", time).apply();
    }

    public static String getIgnoredVersion(Context context) {
        return prefs(context).getString("ignored_version", "");
    }

    public static void saveIgnoredVersion(Context context, String version) {
        prefs(context).edit().putString("ignored_version", version).apply();
    }
}
