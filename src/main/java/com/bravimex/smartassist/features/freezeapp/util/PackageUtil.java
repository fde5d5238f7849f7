/*
 * Small package helpers. reverseState swaps the 0 and 1 state values when
 * AppHelper.shouldReverseState says so, and getAppLabel returns a package's display label.
 */
package com.bravimex.smartassist.features.freezeapp.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bravimex.smartassist.common.util.AppHelper;

public class PackageUtil {
    public static int reverseState(int frozen) {
        int state = frozen;
        // Values other than 0 and 1 pass through unchanged, as does every value when reversal is
        // off.
        if (AppHelper.shouldReverseState()) {
            switch (frozen) {
                case 0:
                    state = 1;
                    break;
                case 1:
                    state = 0;
                    break;
                default:
                    break;
            }
        }
        return state;
    }

    public static String getAppLabel(PackageManager pm, String poName) {
        String label = "";
        // Any lookup failure, such as an uninstalled package, leaves the initial empty label.
        try {
            PackageInfo packageInfo = pm.getPackageInfo(poName,
                    PackageManager.GET_ACTIVITIES);
            label = packageInfo.applicationInfo.loadLabel(pm).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return label;
    }
}
