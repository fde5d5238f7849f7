package com.bravimex.smartassist.features.upgrade.base;

import android.content.Intent;

/**
 * Base of the app list screen: network changes arrive as onNetworkStatusChanged, and
 * currentActivityName names the screen while it is resumed.
 */
public class ChildActivity extends UpgradeBaseActivity {

    protected String currentActivityName;

    @Override
    protected void onResume() {
        super.onResume();
        currentActivityName = getClass().getName();
    }

    @Override
    protected void onPause() {
        super.onPause();
        currentActivityName = null;
    }

    @Override
    public void onInstallResume() {
        onNetworkStatusChanged();
    }

    public void onNetworkStatusChanged() {
    }

    public void onNewLaunchIntent(Intent intent) {
    }

    protected void setStatusBarColor(int statusBarColor, int navigationBarColor) {
        setSystemBarColors(statusBarColor, navigationBarColor);
    }

    /**
     * Rows that are not up to date open the detail screen.
     */
    protected boolean canShowDetail(int status) {
        return needsUpdate(status);
    }
}
