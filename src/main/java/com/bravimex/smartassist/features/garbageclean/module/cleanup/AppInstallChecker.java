/*
 * Checks whether certain apps are present and usable, and looks up icons and labels for any
 * package, all through the PackageManager. Each per-app check passes one fixed package name to
 * isPackageInstalled, which needs the package to be found and isAppDisabled to report it as not
 * disabled. isAnySocialAppInstalled chains those eight checks. The icon and label lookups ignore
 * the enabled state and fall back to a default value when the package is missing, instead of
 * failing.
 */
package com.bravimex.smartassist.features.garbageclean.module.cleanup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.bravimex.smartassist.base.log.LogUtil;

/**
 * App install checker
 *
 */
public class AppInstallChecker {

    /**
     * Check whether Facebook is installed and enabled
     */
    public static boolean isFacebookInstalled(Context context) {
        return isPackageInstalled(context, "com.facebook.katana");
    }

    public static boolean isWhatsAppInstalled(Context context) {
        return isPackageInstalled(context, "com.whatsapp");
    }

    public static boolean isMessengerInstalled(Context context) {
        return isPackageInstalled(context, "com.facebook.orca");
    }

    public static boolean isInstagramInstalled(Context context) {
        return isPackageInstalled(context, "com.instagram.android");
    }

    public static boolean isSnapchatInstalled(Context context) {
        return isPackageInstalled(context, "com.snapchat.android");
    }

    public static boolean isTwitterInstalled(Context context) {
        return isPackageInstalled(context, "com.twitter.android");
    }

    public static boolean isQqInstalled(Context context) {
        return isPackageInstalled(context, "com.tencent.mobileqq");
    }

    public static boolean isWeChatInstalled(Context context) {
        return isPackageInstalled(context, "com.tencent.mm");
    }

    /**
     * Short-circuit || runs each later lookup only when every earlier one returned false, so when
     * none of the apps is present all eight package queries run.
     */
    public static boolean isAnySocialAppInstalled(Context context) {
        return isFacebookInstalled(context)
                || isWhatsAppInstalled(context)
                || isMessengerInstalled(context)
                || isInstagramInstalled(context)
                || isSnapchatInstalled(context)
                || isTwitterInstalled(context)
                || isQqInstalled(context)
                || isWeChatInstalled(context);
    }

    /**
     * Falls back to the default activity icon when packageName is not installed.
     */
    public static Drawable getAppIconByPackage(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            // Flags 0 ask only for basic package info, which is enough because only
            // applicationInfo is read below.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A missing package yields the system's generic activity icon, so this path returns an
            // icon rather than null.
            return context.getPackageManager().getDefaultActivityIcon();
        }
        return packageInfo.applicationInfo.loadIcon(context.getPackageManager());
    }

    /**
     * Falls back to packageName when packageName is not installed.
     */
    public static String getAppLabel(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A missing package returns its own name as the label, so callers still get a
            // displayable string.
            return packageName;
        }
        return packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
    }

    private static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        PackageInfo pi = null;
        try {
            // A package that is not found only logs a warning; pi stays null and the result below
            // becomes false.
            pi = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            pi = null;
            LogUtil.logWarn("SpecialCleanUtils", "isAppInstalled(), NameNotFoundException, packageName=" + packageName);
        }
        // An app that is found but disabled, by the system or by the user, counts as not
        // installed; when the lookup failed, the enabled-state query is skipped entirely.
        if (pi != null && !isAppDisabled(context, packageName)) {
            installed = true;
        }
        return installed;
    }

    private static boolean isAppDisabled(Context context, String packagename) {
        // Counts as disabled when there is no context or PackageManager.
        // COMPONENT_ENABLED_STATE_DISABLED and COMPONENT_ENABLED_STATE_DISABLED_USER count as
        // disabled: the default and enabled states report false.
        boolean disabled = true;

        if (context != null) {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                int state = pm.getApplicationEnabledSetting(packagename);
                disabled = (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                        || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER);
            }
        }

        return disabled;
    }


}
