/*
 * Carries one scan result between the scan manager, the record store and the dialogs, with public
 * fields plus accessors for most of them.
 */
package com.bravimex.smartassist.features.virusclean.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class ScanRiskInfo implements Serializable {

    /**
     * Stored in the category column. VirusRecordStore.loadAllRecords checks the file for 1 and the
     * installed package for 0.
     */
    public int category;//0:应用 1:apk
    /**
     * Filled from the row id on read. It has no getter and is never written back.
     */
    private long id;
    public String packageName;
    public String softName;
    public int scanResult;
    /**
     * versionCode, version and icon are not persisted, so records loaded from the table have them
     * at 0 or null.
     */
    public int versionCode;
    public String version;
    public String path;
    public String virusName;
    /**
     * Drawable is not Serializable, so Java serialization of this object succeeds only while icon
     * is null.
     */
    public Drawable icon;
    public String virusDiscription;
    public String virusUrl;

    public void setId(long id) {
        this.id = id;
    }

    public void setPackageName(String packageName){
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setSoftName(String softName) {
        this.softName = softName;
    }

    public String getSoftName() {
        return softName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setScanResult(int scanResult) {
        this.scanResult = scanResult;
    }

    public int getScanResult() {
        return this.scanResult;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getCategory() {
        return this.category;
    }

    public void setVirusName(String virusName) {
        this.virusName = virusName;
    }

    public String getVirusName() {
        return this.virusName;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setVirusDiscription(String des){
        this.virusDiscription = des;
    }

    public String getVirusDiscription() {
        return this.virusDiscription;
    }

    public void setVirusUrl(String url) {
        this.virusUrl = url;
    }

    public String getVirusUrl() {
        return virusUrl;
    }

    public String getPath() {
        return path;
    }
}
