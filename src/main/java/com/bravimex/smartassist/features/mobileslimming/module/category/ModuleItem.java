/*
 * Serializable holder for a category's icon and title resource ids, read back through the two
 * getters. The constructor throws only when both ids are -1, so one -1 id is accepted.
 */
package com.bravimex.smartassist.features.mobileslimming.module.category;

import android.util.AndroidRuntimeException;

import java.io.Serializable;

public class ModuleItem implements Serializable {
    protected int iconRes = -1;
    protected int titleRes = -1;

    public ModuleItem(int iconRes, int titleRes) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        if (this.iconRes == -1 && this.titleRes == -1) {
            throw new AndroidRuntimeException("mIconRes or mTitleRes can't be -1");
        }
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
