/*
 * Static helpers that query ConnectivityManager for network and Wi-Fi state. They also store and
 * read an upload timestamp in the default SharedPreferences.
 */
package com.common.upgrade.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

public class NetworkHelper {

    /**
     * Returns false for a null context, a missing service or no active network; otherwise it
     * reports NetworkInfo.isAvailable rather than whether the network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null) {
                    return info.isAvailable();
                }
            }
        }
        return false;
    }

    /**
     * Looks only at the TYPE_WIFI network info and returns false when any step yields null.
     */
    public static boolean isWifiConnected(Context context) {
        if (context != null) {
            final ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                final NetworkInfo info = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (info != null) {
                    return info.isConnected();
                }
            }
        }
        return false;
    }

    /**
     * commit writes synchronously on the calling thread; the key must match the one read in
     * getUploadTime.
     */
    public static void saveUploadTime(Context context, long time) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("upload_time", time);
        editor.commit();
    }

    /**
     * Returns 0 when no upload time has been saved yet.
     */
    public static long getUploadTime(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getLong("upload_time", 0);
    }

}
