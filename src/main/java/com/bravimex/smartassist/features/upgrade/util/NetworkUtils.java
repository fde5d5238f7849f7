/*
 * Answers two connectivity questions through ConnectivityManager: whether the active network is
 * available and whether Wi-Fi is connected. A null context, a missing service or missing network
 * info each give false.
 */
package com.bravimex.smartassist.features.upgrade.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络信息类
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null) {
                    // Checks isAvailable of the active network, not isConnected, whatever its
                    // transport.
                    return info.isAvailable();
                }
            }
        }

        return false;
    }

    public static boolean isWifiConnected(Context context) {
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (info != null) {
                    // Only the Wi-Fi network is looked at; a connection over any other transport
                    // gives false.
                    return info.isConnected();
                }
            }
        }

        return false;
    }

}
