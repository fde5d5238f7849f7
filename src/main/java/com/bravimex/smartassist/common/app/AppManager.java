package com.bravimex.smartassist.common.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bravimex.smartassist.common.util.AppHelper;

import java.util.HashMap;

/**
 * The installed apps, read afresh from the PackageManager on each call, so that installs and
 * removals reach its callers.
 */
public class AppManager {
    private static AppManager instance;

    private final Context context;

    private AppManager(Context context) {
        this.context = context;
    }

    /** One instance per application context. */
    public static synchronized AppManager getInstance() {
        Context context = AppHelper.getContext();
        if (instance == null || instance.context != context) {
            instance = new AppManager(context);
        }
        return instance;
    }

    /** This app itself and system apps are never frozen. */
    public static boolean isProtectedPackage(String packageName) {
        Context context = AppHelper.getContext();
        return context.getPackageName().equals(packageName)
                || AppUtils.isSystemAppByName(context.getPackageManager(), packageName);
    }

    public synchronized HashMap<String, AppInfo> getAllApps() {
        HashMap<String, AppInfo> apps = new HashMap<>();
        PackageManager pm = context.getPackageManager();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            // A frozen (disabled) app counts as removed.
            if (pm.getApplicationEnabledSetting(info.packageName)
                    != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                String label = info.loadLabel(pm).toString();
                apps.put(info.packageName, new AppInfo(info.packageName, label, AppUtils.isSystemApp(info)));
            }
        }
        return apps;
    }

    public synchronized HashMap<String, AppInfo> getThirdPartyApps() {
        HashMap<String, AppInfo> result = new HashMap<>();
        for (AppInfo app : getAllApps().values()) {
            if (!isProtectedPackage(app.getPackageName())) {
                result.put(app.getPackageName(), app);
            }
        }
        return result;
    }

    /** Nothing to update: the next read asks the PackageManager afresh. */
    public void onAppInstalled(String packageName) {
    }

    /** Nothing to update: the next read asks the PackageManager afresh. */
    public void onAppRemoved(String packageName) {
    }
}
