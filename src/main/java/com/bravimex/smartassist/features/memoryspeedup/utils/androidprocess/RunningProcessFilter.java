/*
 * Collects the package name of each activity that the package manager resolves for a main-action,
 * launcher-category intent, which are the apps shown in the launcher, and returns them as a set.
 */
package com.bravimex.smartassist.features.memoryspeedup.utils.androidprocess;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RunningProcessFilter {
    public static Set<String> getPackageNames(Context context, PackageManager pm) {
        Set<String> launcherPkgs = new HashSet<>();
        if (launcherPkgs.size() != 0) {
            launcherPkgs.clear();
        }
        // add launcher app in app list
        Intent homeIntent = new Intent(Intent.ACTION_MAIN, null);
        homeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // An app with several launcher activities appears once per activity in this list, and the
        // set reduces them to one package name.
        List<ResolveInfo> ris = pm.queryIntentActivities(homeIntent, 0);
        for (ResolveInfo resolveInfo : ris) {
            String pkg = resolveInfo.activityInfo.packageName;
            if (!launcherPkgs.contains(pkg)) {
                launcherPkgs.add(pkg);
            }
        }
        return launcherPkgs;
    }
}
