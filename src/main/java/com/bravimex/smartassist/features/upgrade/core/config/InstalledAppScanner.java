/*
 * Reads installed packages through PackageManager and turns them into AppInfo objects.
 * collectInstalledApps walks every installed application, works out its app key, applies an
 * optional key filter, and builds a map keyed by app key. When given a parameter list, it also
 * appends request pairs for each accepted app. The other methods look up a single package and
 * return null, or an empty AppInfo, when it is missing. A single instance is created lazily
 * through the holder class.
 */
package com.bravimex.smartassist.features.upgrade.core.config;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.bravimex.smartassist.features.upgrade.core.codec.Md5Util;
import com.bravimex.smartassist.features.upgrade.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * Local installed app scanner
 */
public class InstalledAppScanner {

    /**
     * The JVM initializes this holder class only on the first getInstance call, and class
     * initialization runs once, so every caller gets the same scanner.
     */
    private static class InstanceHolder {
        static final InstalledAppScanner instance = new InstalledAppScanner();
    }

    public static InstalledAppScanner getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * Returns null when PackageManager lists no applications; otherwise it returns a map that may
     * be empty. A null or empty filterApps accepts every key. For each accepted app, two pairs are
     * appended to arrayList in a fixed order, so the searchKeys and numStrs entries line up by
     * index. If two apps resolve to the same key, the later one replaces the earlier in the map,
     * but both sets of pairs stay in the list.
     */
    public Map<String, AppInfo> collectInstalledApps(final ArrayList<BasicNameValuePair> arrayList, List<String> filterApps, Context context) {
        Map<String, AppInfo> result = null;
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> appInfos = pm.getInstalledApplications(PackageManager.GET_META_DATA | PackageManager.GET_UNINSTALLED_PACKAGES);
        if (appInfos != null && appInfos.size() > 0) {
            result = new HashMap<String, AppInfo>();
            for (ApplicationInfo apinfo : appInfos) {
                String pkg = apinfo.packageName;
                String key = null;
                Bundle meta = apinfo.metaData;
                if (meta != null) {
                    // Meta-data is only filled in because the listing above asked for
                    // GET_META_DATA.
                    key = meta.getString("com.bravimex.update.APP_KEY");
                }
                // a declared key is only accepted when it starts with the package name
                if (StringUtils.isEmpty(key) || !key.startsWith(pkg)) {
                    key = null;
                }
                if (StringUtils.isEmpty(key)) {
                    key = pkg;
                }
                if (!StringUtils.isEmpty(key) && (filterApps == null || filterApps.size() <= 0 || filterApps.contains(key))) {
                    PackageInfo pkgInfo = null;
                    // A package that cannot be looked up here is skipped without logging.
                    try {
                        pkgInfo = pm.getPackageInfo(pkg, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    if (pkgInfo != null) {
                        AppInfo appInfo = new AppInfo();
                        if (arrayList !=null) {
                            // The key is hashed from its bytes in the platform default charset and
                            // sent as MD5 hex, alongside the installed version code as a decimal
                            // string.
                            arrayList.add(new BasicNameValuePair("searchKeys", Md5Util.toMd5Hex(key.getBytes())));
                            arrayList.add(new BasicNameValuePair("numStrs", String.valueOf(pkgInfo.versionCode)));
                        }
                        appInfo.setAppKey(key);
                        appInfo.setLabel(apinfo.loadLabel(pm).toString());
                        appInfo.setPackageName(pkg);
                        appInfo.setLaunchActivity(findLauncherActivity(pm, pkg));
                        appInfo.setVersionCode(pkgInfo.versionCode);
                        appInfo.setVersionName(pkgInfo.versionName);
                        result.put(key, appInfo);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Always returns a non-null AppInfo; when the package is not installed, all fields stay null
     * or 0. The app key, icon, state and size are never set here.
     */
    public AppInfo getAppInfo (String packageName, Context context) {
        AppInfo appInfo = new AppInfo();
        PackageInfo pkgInfo = getPackageInfo(packageName, context);
        PackageManager pm = context.getPackageManager();
        if (pkgInfo !=null) {
            appInfo.setVersionCode(pkgInfo.versionCode);
            appInfo.setVersionName(pkgInfo.versionName);
            appInfo.setPackageName(pkgInfo.packageName);
            appInfo.setLaunchActivity(findLauncherActivity(pm, packageName));
            appInfo.setLabel(pkgInfo.applicationInfo.loadLabel(pm).toString());
        }
        return appInfo;
    }

    /**
     * Returns null when the package is not installed.
     */
    public String getAppLabel (String packageName, Context context) {
        String label = null;
        PackageInfo pkgInfo = getPackageInfo(packageName, context);
        PackageManager pm = context.getPackageManager();
        if (pkgInfo !=null) {
            label = pkgInfo.applicationInfo.loadLabel(pm).toString();
        }
        return label;
    }

    /**
     * Returns null and prints the stack trace when the package is not found.
     */
    public PackageInfo getPackageInfo (String packageName, Context context) {
        PackageInfo pkgInfo = null;
        PackageManager pm = context.getPackageManager();
        try {
            pkgInfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pkgInfo;
    }

    /**
     * Returns null and prints the stack trace when the package is not found.
     */
    public Drawable getAppIcon (String packageName, Context context) {
        Drawable icon = null;
        PackageManager pm = context.getPackageManager();
        try {
            icon = pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }


    /**
     * Resolves ACTION_MAIN with CATEGORY_LAUNCHER, limited to pkg. Among the results, it returns
     * the first activity whose package equals pkg, or null when there is none.
     */
    public String findLauncherActivity(PackageManager pm, String pkg) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(pkg);
        List<ResolveInfo> lst = pm.queryIntentActivities(mainIntent, PackageManager.GET_INTENT_FILTERS);
        if (lst != null && lst.size() > 0) {
            for (int i = 0; i < lst.size(); i++) {
                ResolveInfo ri = lst.get(i);
                if (pkg.equals(ri.activityInfo.packageName)) {
                    return ri.activityInfo.name;
                }
            }
        }
        return null;
    }

}
