/*
 * Base Activity for screens that use the framework action bar. It records whether it has been
 * created and whether it is resumed. setupToolbar uses a Toolbar from the layout as the action bar
 * on tablets and shows the up arrow wherever an action bar exists.
 */
package com.bravimex.smartassist.base.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toolbar;

import com.bravimex.smartassist.common.util.AppHelper;

public class BaseActivity extends Activity {

    private boolean resumed = false;

    private boolean created = false;

    /**
     * Call after the content view is set, because the Toolbar is found by id; on a tablet a
     * missing id causes a NullPointerException.
     */
    public void setupToolbar(int toolbarId) {
        Toolbar toolbar = (Toolbar) findViewById(toolbarId);
        if (AppHelper.isTablet()) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setTitle("");
            // Navigation taps on the toolbar go to onBackPressed, so they behave like the back
            // key.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            this.setActionBar(toolbar);
        }

        // On a non-tablet this is whatever action bar the theme gives, which may be null, hence
        // the check.
        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(false);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumed is true only between onResume and onPause.
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // created is true from onCreate until onDestroy.
        created = false;
    }
}
