/*
 * Neither receiver exists until a subclass calls its register method. Connectivity broadcasts then
 * reach onInstallResume and package-added broadcasts reach onPackageAdded, both empty hooks for
 * subclasses to override. The remaining methods are thin shared helpers, and handleIntent and
 * refreshData are empty hooks as well.
 */
package com.bravimex.smartassist.features.upgrade.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.bravimex.smartassist.features.upgrade.widget.SystemBarHelper;

/**
 * Base of the update screens: network and package-added receivers (unregistered in onDestroy),
 * system bar colours and the network settings shortcut. pendingActivity names the screen while
 * it is resumed.
 */
public class UpgradeBaseActivity extends Activity {

    protected String pendingActivity;

    private BroadcastReceiver networkReceiver;
    private BroadcastReceiver packageReceiver;

    @Override
    protected void onResume() {
        super.onResume();
        // getClass gives the runtime subclass, so the stored name is the concrete screen's, not
        // this base class's.
        pendingActivity = getClass().getName();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pendingActivity = null;
    }

    @Override
    protected void onDestroy() {
        // Only a receiver that was registered is unregistered; unregistering one that never was
        // would throw IllegalArgumentException.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        if (packageReceiver != null) {
            unregisterReceiver(packageReceiver);
        }
        // Receivers are released before the base teardown runs.
        super.onDestroy();
    }

    protected void registerNetworkReceiver() {
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onInstallResume();
            }
        };
        // The connectivity broadcast is sticky, so onInstallResume may run once right away at
        // registration, not only on a later change.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    protected void registerPackageReceiver() {
        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onPackageAdded(intent);
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
    }

    protected void setSystemBarColors(int statusBarColor, int navigationBarColor) {
        SystemBarHelper.applyColors(this, statusBarColor, navigationBarColor);
    }

    /**
     * Has the same effect as setSystemBarColors.
     */
    protected void setThemeColors(int statusBarColor, int navigationBarColor) {
        SystemBarHelper.applyColors(this, statusBarColor, navigationBarColor);
    }

    protected void openNetworkSettings() {
        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    /**
     * Every status but 2 (up to date) still has an update to show.
     */
    protected boolean needsUpdate(int status) {
        // Example: status 2 gives false; 0, 1 or any other value gives true.
        return status != 2;
    }

    public void handleIntent(Intent intent) {
    }

    public void refreshData() {
    }

    /**
     * Called when the network state changes.
     */
    public void onInstallResume() {
    }

    public void onPackageAdded(Intent intent) {
    }
}
