/*
 * Persists the auto-download type as an int under download_type in the default shared preferences.
 * AutoUpdateManager treats 1 as no auto download and 3 as Wi-Fi only.
 */
package com.bravimex.smartassist.features.upgrade.core.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Download settings
 */
public class DownloadSettings {

    public static int getDownloadType(Context context){
        // Returns 1 when nothing has been saved yet.
        int type = PreferenceManager.getDefaultSharedPreferences(context).getInt("download_type", 1);
        return type;
    }

    public static void setDownloadType(Context context, int type) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("download_type", type);
        editor.apply();
    }

}
