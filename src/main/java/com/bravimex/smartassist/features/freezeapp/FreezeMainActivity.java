/*
 * Hosts a two-tab screen of frozen and unfrozen apps, with a progress dialog and ads. onCreate
 * builds the toolbar, tabs and pager, then starts FreezeService with an init action and waits for
 * a "freeze_load_complate" broadcast. When that broadcast arrives, FreezeLoadReceiver refreshes
 * both fragments and closes the dialog. Each fragment reports an app that starts changing state
 * through a listener callback, and the activity then adds that app to the other fragment's list.
 * The "show_page_two" extra, from the launch intent or a later one, picks the page that opens
 * first.
 */
package com.bravimex.smartassist.features.freezeapp;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.ads.ui.AdLoader2;
import com.bravimex.smartassist.features.ads.ui.InterstitialAdHelper;
import com.bravimex.smartassist.features.freezeapp.adapter.FreezePagerAdapter;
import com.bravimex.smartassist.features.freezeapp.model.AppInfo;
import com.bravimex.smartassist.features.freezeapp.ui.FreezeFragment;
import com.bravimex.smartassist.features.freezeapp.ui.UnFreezeFragment;
import com.bravimex.smartassist.features.freezeapp.util.PackageUtil;
import com.bravimex.smartassist.features.freezeapp.service.FreezeService;

import java.util.ArrayList;
import java.util.List;

public class FreezeMainActivity extends AppCompatActivity implements FreezeFragment.OnUnfreezeListener, UnFreezeFragment.OnFreezeListener {

    private static final String TAG = FreezeMainActivity.class.getSimpleName();

    private ViewPager viewPager;
    private FreezePagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    /**
     * Both lists are handed to FreezePagerAdapter as they are, so their order (freeze fragment
     * first, unfreeze second) decides each page's position and title.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    public FreezeFragment freezeFragment;
    public UnFreezeFragment unfreezeFragment;
    private ProgressDialog progressDialog;
    private FreezeLoadReceiver loadReceiver;
    /**
     * Read from the "show_page_two" extra in initViews before initTabLayout uses it, and again in
     * onNewIntent.
     */
    private boolean showPageTwo = false;
    protected InterstitialAdHelper adManager;
    protected AdLoader2 adBanner;
    String freezeFragmentTag;
    String unfreezeFragmentTag;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            showPageTwo = intent.getBooleanExtra("show_page_two", false);
            if (viewPager != null) {
                // The 0/1 index goes through PackageUtil.reverseState before it is used, so the
                // page that opens depends on that method and not on the flag alone.
                viewPager.setCurrentItem(PackageUtil.reverseState((showPageTwo) ? 1 : 0));
            }
        }
        LogUtil.logWarn(TAG, "onNewIntent-showPageTwo:" + showPageTwo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.logWarn(TAG, "life time-onCreate start");
        setContentView(R.layout.activity_freeze_main);
        initViews();

        // The data load is asynchronous: the service is asked to initialise, and completion
        // arrives later as a broadcast.
        Intent initService = new Intent(this, FreezeService.class);
        initService.setAction("com.bravimex.freezer.INIT_DATA");
        startService(initService);
        // The receiver is unregistered in onDestroy; the field is set to null there so it is
        // unregistered only once.
        loadReceiver = new FreezeLoadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("freeze_load_complate");
        registerReceiver(loadReceiver, filter);
        LogUtil.logWarn(TAG, "life time-onCreate end");

        // The dialog cannot be cancelled, so it stays up until FreezeLoadReceiver dismisses it or
        // the activity is destroyed.
        showProgressDialog(R.string.loading);
        AppHelper.setActivityFlag(this, true);
        AppHelper.recordEvent("APPS_FREEZE");
        adManager = new InterstitialAdHelper(this);
        // The banner is created here and released in onDestroy, where its state listener is
        // cleared before destroy().
        adBanner = adManager.createInterstitialAd();
        loadAds();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.logWarn(TAG, "life time-onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        setupToolbar(R.id.toolbar);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction();
        // These tags use the same form FragmentPagerAdapter gives the fragments it adds, so
        // fragments kept by the FragmentManager across recreation are found again rather than
        // created twice.
        freezeFragmentTag = makeSwitcherTag(R.id.tab_pager, 0);
        unfreezeFragmentTag = makeSwitcherTag(R.id.tab_pager, 1);
        freezeFragment = (FreezeFragment) fragmentManager.findFragmentByTag(freezeFragmentTag);
        unfreezeFragment = (UnFreezeFragment) fragmentManager.findFragmentByTag(unfreezeFragmentTag);
        // The null check looks only at the freeze fragment; when it is missing, both fragments are
        // created new.
        if (freezeFragment == null) {
            freezeFragment = new FreezeFragment();
            unfreezeFragment = new UnFreezeFragment();
        }
        fragments.add(freezeFragment);
        fragments.add(unfreezeFragment);

        titles.add(getString(R.string.freeze_tab_left_text));
        titles.add(getString(R.string.freeze_tab_right_text));

        Intent intent = getIntent();
        showPageTwo = intent.getBooleanExtra("show_page_two", false);
        LogUtil.logWarn(TAG, "onCreate-showPageTwo:" + showPageTwo);

        viewPager = (ViewPager) findViewById(R.id.tab_pager);
        initTabLayout();
    }

    /**
     * On large screens the separate title view is shown and the toolbar's own title is blanked, so
     * the title appears only once.
     */
    public void setupToolbar(int toolbarRes) {
        Toolbar toolbar = (Toolbar) findViewById(toolbarRes);
        if (AppHelper.isLargeScreen()) {
            TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
            if (toolbarTitle != null) {
                toolbarTitle.setVisibility(View.VISIBLE);
            }
            toolbar.setTitle("");
        }
        setSupportActionBar(toolbar);
        // Up navigation calls hideAds before finish, the same step onBackPressed takes.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAds();
                finish();
            }
        });
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes onCreate's setup: drops the broadcast receiver, closes any open dialog and
        // destroys the banner.
        super.onDestroy();
        if (loadReceiver != null) {
            unregisterReceiver(loadReceiver);
            loadReceiver = null;
        }
        dismissProgressDialog();
        if (adBanner != null) {
            adBanner.setStateListener(null);
            adBanner.destroy();
        }
    }

    public void initTabLayout() {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // If the layout has no tab view, the adapter is never set, so the pager stays empty.
        if (tabLayout == null) {
            LogUtil.logDebug(TAG, "initMyTabLayout(), init fail, tabLayout is null.");
        } else {
            tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
            tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));
            // The adapter gets the activity's own lists, not copies.
            pagerAdapter = new FreezePagerAdapter(getSupportFragmentManager(), fragments, titles);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(PackageUtil.reverseState((showPageTwo) ? 1 : 0));
            // Give the TabLayout the ViewPager
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    protected void showProgressDialog(int msgRes) {
        // The dialog is built once, so its message comes from the first msgRes passed in; later
        // calls reuse that text.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.FreezeProgressDialog);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(msgRes));
        }
        // An already showing dialog is dismissed before show() is called again.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog.show();
    }

    /**
     * An inner class, so it reads the activity's fragment fields directly; a fragment that is null
     * is skipped, and the dialog is dismissed either way.
     */
    private class FreezeLoadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.logWarn(TAG, "onReceive-FREEZE_LOAD_COMPLATE, freezeFragment=null?" +
                    (freezeFragment == null) +
                    " ,unFreezeFragment=null?" + (unfreezeFragment == null));
            if (freezeFragment != null) {
                freezeFragment.refresh();
            }
            if (unfreezeFragment != null) {
                unfreezeFragment.refresh();
            }
            dismissProgressDialog();
        }
    }

    @Override
    public void onAppUnfreezeStarted(AppInfo appInfo) {
        unfreezeFragment.addApp(appInfo);
    }

    @Override
    public void onAppFreezeStarted(AppInfo appInfo) {
        freezeFragment.addApp(appInfo);
    }

    /**
     * Example: view id 5, index 1 gives "android:switcher:5:1".
     */
    private String makeSwitcherTag(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }

    @Override
    public void onBackPressed() {
        // Calls the ad helper's showNativeAd before the normal back handling.
        hideAds();
        super.onBackPressed();
    }

    private void loadAds() {
        if (adBanner != null) {
            adBanner.loadConfigs();
        }
    }

    private void hideAds() {
        if (adManager != null) {
            adManager.showNativeAd();
        }
    }
}
