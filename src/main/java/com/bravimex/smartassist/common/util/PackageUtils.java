/*
 * Answers small package and permission questions by asking the PackageManager or a permission
 * helper; the methods keep no state and return a boolean, with an unknown package giving false
 * rather than an exception.
 */
package com.bravimex.smartassist.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

    public static boolean isPackageInstalled(PackageManager pm, String packageName) {
        try {
            // Flags 0 asks for no extra package details; a missing package raises
            // NameNotFoundException, which becomes false.
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return isPackageInstalled(context.getPackageManager(), packageName);
    }

    /** True when the package has a launcher entry. */
    public static boolean isLaunchable(PackageManager pm, String packageName) {
        return pm.getLaunchIntentForPackage(packageName) != null;
    }

    public static boolean hasStorageAccess(Context context) {
        return AppHelper.hasPermission(context, AppHelper.STORAGE_PERMISSION);
    }
}
