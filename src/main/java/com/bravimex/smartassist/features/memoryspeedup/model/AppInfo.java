package com.bravimex.smartassist.features.memoryspeedup.model;

import android.graphics.drawable.Drawable;

/**
 * One app of the memory lists: label, icon, package, pid (flags, -1 when unknown), memory size in
 * bytes and its check state.
 */
public class AppInfo {
    private Drawable icon;
    private String label;
    private String packageName;
    private int flags;
    private long size;
    private boolean checked;

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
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

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
