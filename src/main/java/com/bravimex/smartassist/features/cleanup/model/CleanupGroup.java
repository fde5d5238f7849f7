/*
 * Holds one group of cleanup results for the list: its title and icon, its child items and two
 * byte totals. GroupItemView keeps selectedSize updated as children are checked and shows both
 * totals beside the title.
 */
package com.bravimex.smartassist.features.cleanup.model;

import java.util.List;

/**
 * 垃圾分组实体
 */
public class CleanupGroup {

    /**
     * Type 2 makes GroupItemView hide the selection text, the total and the checkbox.
     */
    private int type;
    /**
     * A nonzero resource id wins over iconPath, which is read as an installed package name; with
     * neither, a default icon is shown.
     */
    private int iconRes;
    private String iconPath;
    private String title;
    private long selectedSize;
    private long totalSize;
    private boolean checked;
    private List<CleanupItem> children;

    public String getIconPath() {
        return iconPath;
    }

    public String getTitle() {
        return title;
    }

    public long getSelectedSize() {
        return selectedSize;
    }

    public long getTotalSize(){
        return totalSize;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelectedSize(long selectedSize) {
        this.selectedSize = selectedSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public List<CleanupItem> getChildren() {
        return children;
    }

    public void setChildren(List<CleanupItem> children) {
        this.children = children;
    }
}
