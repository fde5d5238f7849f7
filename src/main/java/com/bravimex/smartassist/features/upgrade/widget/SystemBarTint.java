/*
 * Adds colored views over the status and navigation bar areas of an activity's decor view when
 * those bars are translucent, and exposes the bars' sizes. The constructor decides translucency
 * from theme attributes and window flags, measures the bars with the nested SystemBarConfig, then
 * creates a tint view for each translucent bar. Tint views start hidden with a default color. The
 * visibility and color setters act only on bars that were translucent at construction, since only
 * those have views.
 */
package com.bravimex.smartassist.features.upgrade.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class SystemBarTint {
    /**
     * Read by hasNavigationBar: "1" forces no navigation bar, "0" forces one, and any other value
     * defers to the framework setting.
     */
    private static String navBarOverride;
    private final SystemBarConfig config;
    private boolean statusBarShown;
    private boolean navBarShown;
    private View statusBarView;
    private View navBarView;
    private boolean translucentStatus;
    private boolean translucentNav;

    public SystemBarTint(Activity activity) {
        Window win = activity.getWindow();
        ViewGroup decorViewGroup = (ViewGroup) win.getDecorView();

        int[] attrs = new int[]{android.R.attr.windowTranslucentStatus, android.R.attr.windowTranslucentNavigation};
        TypedArray a = activity.obtainStyledAttributes(attrs);

        try {
            // Theme attributes give the first answer; recycle runs in finally so the TypedArray is
            // released even if a read throws.
            this.translucentStatus = a.getBoolean(0, false);
            this.translucentNav = a.getBoolean(1, false);
        } finally {
            a.recycle();
        }

        WindowManager.LayoutParams winParams = win.getAttributes();
        // A window flag set in code also counts as translucent, so either source is enough.
        if((winParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
            this.translucentStatus = true;
        }

        if((winParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0) {
            this.translucentNav = true;
        }

        this.config = new SystemBarTint.SystemBarConfig(activity, this.translucentStatus, this.translucentNav);
        // With no navigation bar there is nothing to tint, so no nav view is added and the nav
        // setters become no-ops.
        if(!this.config.hasNavBarSpace()) {
            this.translucentNav = false;
        }

        if(this.translucentStatus) {
            this.addStatusBarView(activity, decorViewGroup);
        }

        if(this.translucentNav) {
            this.addNavBarView(activity, decorViewGroup);
        }

    }

    public void setStatusBarVisible(boolean show) {
        this.statusBarShown = show;
        if(this.translucentStatus) {
            // statusBarView exists only when translucentStatus was true at construction; the guard
            // keeps this from touching a null view.
            this.statusBarView.setVisibility(show?View.VISIBLE:View.GONE);
        }

    }

    public void setNavBarVisible(boolean show) {
        this.navBarShown = show;
        if(this.translucentNav) {
            this.navBarView.setVisibility(show?View.VISIBLE:View.GONE);
        }

    }

    public void setStatusBarColor(int color) {
        if(this.translucentStatus) {

            this.statusBarView.setBackgroundColor(color);
        }

    }

    public void setNavBarColor(int color) {
        if(this.translucentNav) {
            this.navBarView.setBackgroundColor(color);
        }

    }

    public SystemBarConfig getConfig() {
        return this.config;
    }


    private void addStatusBarView(Context context, ViewGroup decorViewGroup) {
        this.statusBarView = new View(context);
        // The view's height is the status bar height measured by SystemBarConfig.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, this.config.getStatusBarHeight());
        params.gravity = 48;
        // When the navigation bar sits on the side, this right margin keeps the status tint from
        // overlapping it.
        if(this.translucentNav && !this.config.isNavBarAtBottom()) {
            params.rightMargin = this.config.getNavBarSize();
        }

        this.statusBarView.setLayoutParams(params);
        this.statusBarView.setBackgroundColor(-1728053248);
        // The view starts hidden, so a caller must call setStatusBarVisible(true) to show it.
        this.statusBarView.setVisibility(View.GONE);
        decorViewGroup.addView(this.statusBarView);
    }

    private void addNavBarView(Context context, ViewGroup decorViewGroup) {
        this.navBarView = new View(context);
        FrameLayout.LayoutParams params;
        // A bottom bar gets a view as tall as the navigation bar height; a side bar gets one as
        // wide as the navigation bar width.
        if(this.config.isNavBarAtBottom()) {
            params = new FrameLayout.LayoutParams(-1, this.config.getNavigationBarHeight());
            params.gravity = 80;
        } else {
            params = new FrameLayout.LayoutParams(this.config.getNavBarSize(), -1);
            params.gravity = 5;
        }

        this.navBarView.setLayoutParams(params);
        this.navBarView.setBackgroundColor(-1728053248);
        this.navBarView.setVisibility(View.GONE);
        decorViewGroup.addView(this.navBarView);
    }

    static {
        navBarOverride = "";
    }

    public static class SystemBarConfig {
        private final boolean portrait;
        private final int statusBarHeight;
        private final int actionBarHeight;
        private final boolean hasNavBar;
        private final int navBarHeight;
        private final int navBarWidth;
        private final boolean translucentStatus;
        private final boolean translucentNav;
        private final float smallestWidthDp;


        private SystemBarConfig(Activity activity, boolean translucentStatusBar, boolean traslucentNavBar) {
            Resources res = activity.getResources();
            // portrait must be set before getNavBarHeight runs, because that method picks the
            // portrait or landscape dimension key from it.
            this.portrait = res.getConfiguration().orientation==1;

            this.smallestWidthDp = this.getSmallestWidthDp(activity);
            this.statusBarHeight = this.getDimenByName(res, "status_bar_height");
            this.actionBarHeight = this.getActionBarHeight(activity);
            this.navBarHeight = this.getNavBarHeight(activity);
            this.navBarWidth = this.getNavBarWidth(activity);
            // Presence is inferred from a non-zero height, so a missing navigation_bar_height
            // dimension counts as no navigation bar.
            this.hasNavBar = this.navBarHeight > 0;
            this.translucentStatus = translucentStatusBar;
            this.translucentNav = traslucentNavBar;

        }

        @TargetApi(14)
        private int getActionBarHeight(Context context) {
            int result = 0;
            // Below API 14 the action bar height stays 0.
            if(Build.VERSION.SDK_INT >= 14) {
                TypedValue tv = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
                result = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
            }
            return result;
        }

        @TargetApi(14)
        private int getNavBarHeight(Context context) {
            Resources res = context.getResources();
            int result = 0;
            if(Build.VERSION.SDK_INT >= 14 && this.hasNavigationBar(context)) {
                String key = portrait ?"navigation_bar_height":"navigation_bar_height_landscape";
                result = this.getDimenByName(res, key);
            }
            return result;
        }

        @TargetApi(14)
        private int getNavBarWidth(Context context) {
            Resources res = context.getResources();
            int result = 0;
            if(Build.VERSION.SDK_INT >= 14 && this.hasNavigationBar(context)) {
                String key = "navigation_bar_width";
                result = this.getDimenByName(res, key);
            }
            return result;
        }

        @TargetApi(14)
        private boolean hasNavigationBar(Context context) {
            Resources res = context.getResources();
            boolean hasNav = true;
            boolean hasNav1 = false;
            // getIdentifier returns 0 when the framework lacks this bool. The device is then
            // assumed to have a navigation bar exactly when it has no permanent menu key.
            int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
            if(id != 0) {
                hasNav1 = res.getBoolean(id);
                if("1".equals(SystemBarTint.navBarOverride)) {   //强制不使用navigationbar
                    hasNav = false;
                } else if("0".equals(SystemBarTint.navBarOverride)) { //强制使用navigationbar
                    hasNav = true;
                } else {
                    hasNav = hasNav1;
                }
            } else {
                boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
                hasNav = !hasMenuKey;
            }

            return hasNav;
        }

        private int getDimenByName(Resources res,String key){
            // Looks up a framework dimension by name and returns 0 pixels when it does not exist.
            int  resourceId = res.getIdentifier(key,"dimen", "android");
            if (resourceId>0){
                return res.getDimensionPixelSize(resourceId);
            }
            return 0;
        }

        @SuppressLint("NewApi")
        private float getSmallestWidthDp(Activity activity) {
            DisplayMetrics metrics = new DisplayMetrics();
            // From API 16, the real metrics cover the whole display, including system bars;
            // earlier levels fall back to getMetrics, which may exclude them.
            if(Build.VERSION.SDK_INT >= 16) {
                activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            } else {
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            }

            float widthDp = (float)metrics.widthPixels/metrics.density;
            float heightDp = (float) metrics.heightPixels/metrics.density;
            // A 1080 by 1920 pixel display at density 3.0 gives 360 by 640 dp, so the result is
            // 360.
            return Math.min(widthDp, heightDp);
        }

        public boolean isNavBarAtBottom() {
            // With a smallest width of 600 dp or more the bar is at the bottom in any orientation;
            // smaller screens have it at the bottom only in portrait.
            return this.smallestWidthDp >= 600.0F || this.portrait;
        }

        public int getStatusBarHeight() {
            return this.statusBarHeight;
        }

        public boolean hasNavBarSpace() {
            return hasNavBar;
        }

        public int getNavigationBarHeight() {
            return this.navBarHeight;
        }

        public int getNavBarSize() {
            // Returns the navigation bar width, which is the bar's thickness when it sits on the
            // side.
            return this.navBarWidth;
        }
    }
}
