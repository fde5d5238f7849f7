/*
 * Base activity for the slimming screens that runs a fixed set-up sequence in onCreate and then
 * loads an interstitial ad. Subclasses supply the layout and may override the intent, toolbar and
 * view hooks. The toolbar helpers use a separate title view on tablets and the toolbar's own title
 * elsewhere.
 */
package com.bravimex.smartassist.features.mobileslimming;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.ads.ui.AdLoader2;
import com.bravimex.smartassist.features.ads.ui.InterstitialAdHelper;

/**
 * basic operation class for Activity
 */

public abstract class BaseMobileSlimmingActivity extends AppCompatActivity {

    protected Context context;
    protected InterstitialAdHelper adManager;
    protected AdLoader2 adBanner;
    /**
     * Stays -1 until a subclass assigns a title resource.
     */
    protected int titleResId = -1;

    protected abstract void initLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        // Order matters: the layout must be set before any hook looks views up by id, and the
        // intent is read before the toolbar and views so they can use its values.
        initLayout();
        readIntent();
        initToolbar();
        initViews();
        AppHelper.setStatusBarEnabled(this, true);
        adManager = new InterstitialAdHelper(this);
        // showAd skips loading when this is null.
        adBanner = adManager.createInterstitialAd();
        showAd();
    }

    protected void readIntent() {
    }

    protected void initToolbar() {
    }

    protected void initViews() {
    }

    public void setupToolbar(int id) {
        Toolbar toolbar = (Toolbar) findViewById(id);
        if (AppHelper.isTablet()) {
            TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
            toolbarTitle.setVisibility(View.VISIBLE);
            // On tablets the separate title view shows the text, so the toolbar's own title is
            // blanked to avoid showing it twice.
            toolbar.setTitle("");
        }

        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(false);
            // Shows the up arrow, whose click arrives as android.R.id.home in
            // onOptionsItemSelected.
            ab.setDisplayHomeAsUpEnabled(true);
        }

    }

    public void setToolbarTitleRes(int id, int titleResId) {
        if (AppHelper.isTablet()) {
            TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
            toolbarTitle.setVisibility(View.VISIBLE);
            toolbarTitle.setText(titleResId);
        } else {
            Toolbar toolbar = (Toolbar) findViewById(id);
            toolbar.setTitle(titleResId);
        }
    }

    public void setToolbarTitle(int id, String title) {
        if (AppHelper.isTablet()) {
            TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
            toolbarTitle.setVisibility(View.VISIBLE);
            toolbarTitle.setText(title);
        } else {
            Toolbar toolbar = (Toolbar) findViewById(id);
            toolbar.setTitle(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Up behaves like back, and the item still goes on to the superclass.
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showAd() {
        if (adBanner != null) {
            adBanner.loadConfigs();
        }
    }
}
