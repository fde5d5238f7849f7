/*
 * Saves and reads one timestamp under "keys_refresh_time" in the private "update_save_data"
 * preferences file, the same file UpdateJobService uses for its update count and last request
 * result.
 */
package com.bravimex.smartassist.features.upgrade.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 更新时间记载
 */
public class RefreshTimeStore {

    public static void saveKeysRefreshTime(Context context, long time) {
        SharedPreferences pref = context.getSharedPreferences("update_save_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putLong("keys_refresh_time", time);
        editor.apply();
    }

    public static long getKeysRefreshTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences("update_save_data", Context.MODE_PRIVATE);
        // Gives 0 when nothing has been saved, so a caller cannot tell a missing value from a
        // stored 0.
        long refreshTime = pref.getLong("keys_refresh_time", 0);

        return refreshTime;
    }
}
