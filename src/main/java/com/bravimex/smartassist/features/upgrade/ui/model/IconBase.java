package com.bravimex.smartassist.features.upgrade.ui.model;

import android.graphics.drawable.Drawable;

/**
 * Holds an optional icon drawable, which is null until setIcon is called.
 */
public class IconBase {

    private Drawable icon;

    /**
     * @return the icon drawable.
     */
    public Drawable getIcon() {
        return icon;
    }


    /**
     * Sets the icon.
     *
     * @param icon the icon drawable.
     */
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }


}
