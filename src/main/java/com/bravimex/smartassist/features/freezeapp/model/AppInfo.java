/*
 * Holds one app's entry for the freeze feature: package name, display label, icon, uid, a numeric
 * state, a freeze timestamp and a frozen flag, all set and read through plain accessors. The DAO
 * and the caches fill it. Rows are queried by state 1 or 0, and freezeExpiredApps moves state from
 * 1 to 0 and stamps freezeTime with the current time.
 */
package com.bravimex.smartassist.features.freezeapp.model;

import android.graphics.drawable.Drawable;

import com.bravimex.smartassist.base.model.Request;

public class AppInfo extends Request {
    private String packageName;
    private String label;
    private int state;
    private Drawable icon;
    private long uid;
    private long freezeTime;
    private boolean frozen = false;

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setPackageName(String name) {
        packageName = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setFreezeTime(long freeze) {
        freezeTime = freeze;
    }

    public long getFreezeTime() {
        return freezeTime;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public boolean isFrozen() {
        return frozen;
    }
}
