/*
 * Makes an activity's system bars translucent, tints them through SystemBarTint, and pads the root
 * content view by the bars' heights.
 */
package com.bravimex.smartassist.features.upgrade.widget;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.WindowManager;

public class SystemBarHelper {

    public static void applyColors(Activity activity, int statusBar, int navBar) {
        // The flags must be set before SystemBarTint is constructed, because its constructor reads
        // them to decide which tint views to add.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        SystemBarTint systemBarTint = new SystemBarTint(activity);
        systemBarTint.setStatusBarVisible(true);
        systemBarTint.setNavBarVisible(true);

        systemBarTint.setStatusBarColor(statusBar);
        systemBarTint.setNavBarColor(navBar);

        ViewGroup group = (ViewGroup) activity.findViewById(android.R.id.content);
        // This is the first child of the content frame, so setContentView must already have been
        // called.
        ViewGroup view = (ViewGroup) group.getChildAt(0);
        view.setPadding(0, systemBarTint.getConfig().getStatusBarHeight(),
                0, systemBarTint.getConfig().getNavigationBarHeight());
    }
}
