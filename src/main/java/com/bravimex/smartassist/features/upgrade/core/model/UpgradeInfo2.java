package com.bravimex.smartassist.features.upgrade.core.model;

import com.bravimex.smartassist.features.upgrade.core.config.AppInfo;

/**
 * One server entry. The server fields land in these accessors under other names (see
 * AppUpdateHelper.buildValues): md5 = download url, description = APK md5, title = update time,
 * filePath = icon url, versionName = target version code, versionCode = recommend flag,
 * size = APK size, autoInstall = update offered, forced = need restart.
 */
public class UpgradeInfo2 extends AppDetailBean {
    private AppInfo appInfo;
    private boolean autoInstall;
    private boolean forced;
    private String description;
    private String downloadUrl;
    private String filePath;
    private String md5;
    private long size;
    private int versionCode;
    private String versionName;

    public AppInfo getAppInfo() {
        return appInfo;
    }

    /**
     * The app's APK size is the size the server gives for this entry.
     */
    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
        if (appInfo != null) {
            appInfo.setApkSize(size);
        }
    }

    public boolean isAutoInstall() {
        return autoInstall;
    }

    public void setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
    }

    public boolean isForced() {
        return forced;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
