/*
 * Plain holder for one app's update data: its key, label, package name, launcher activity, icon,
 * version code and name, a state value and the APK size. InstalledAppScanner fills it from
 * PackageManager lookups, and every field keeps its Java default (null or 0) until a setter runs.
 */
package com.bravimex.smartassist.features.upgrade.core.config;

import android.graphics.drawable.Drawable;

public class AppInfo {
    /**
     * Key the scanner stores this app under: the APP_KEY meta-data value when it starts with the
     * package name, otherwise the package name itself.
     */
    private String appKey;
    private String label;
    private String packageName;
    /**
     * Fully qualified class name of the first launcher activity found for the package, or null
     * when it has none.
     */
    private String launchActivity;
    private Drawable icon;
    private int versionCode;
    private int state;
    private String versionName;
    /**
     * Size of the app's APK on the update server (downloadFileSize); 0 until the server gave it.
     */
    private long apkSize;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLaunchActivity() {
        return launchActivity;
    }

    public void setLaunchActivity(String launchActivity) {
        this.launchActivity = launchActivity;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public long getApkSize() {
        return apkSize;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }
}
