/*
 * Static package helpers over PackageManager and InputMethodManager: they list input method
 * packages, tell system apps from others by their flags, and start an app by its launch intent.
 * AppManager uses isSystemApp and isSystemAppByName both to mark apps and to decide which packages
 * are protected.
 */
package com.bravimex.smartassist.common.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.bravimex.smartassist.base.log.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AppUtils {
    private static final String TAG = "AppUtils";

    public static Collection<String> getInputMethodPackages(Context context) {
        List<String> packages = new ArrayList<>();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without the input method service, an empty list comes back rather than null.
        if (imm != null) {
            for (InputMethodInfo info : imm.getInputMethodList()) {
                packages.add(info.getPackageName());
            }
        }
        return packages;
    }

    public static boolean isSystemApp(ApplicationInfo info) {
        // Either flag counts, so a system app that was updated after install is still treated as
        // system.
        return (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }

    /** False for a package that is not installed. */
    public static boolean isSystemAppByName(PackageManager pm, String packageName) {
        try {
            return isSystemApp(pm.getApplicationInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Starts the package's launcher activity, if it has one. */
    public static void startApplication2(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            LogUtil.logWarn(TAG, "startApplication2, no launch intent for " + packageName);
            return;
        }
        // Starting an activity from a context that is not an activity requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
