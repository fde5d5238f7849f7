/*
 * Base AppCompat Activity for screens with a support Toolbar. It records whether it has been
 * created and whether it is in the foreground, and exposes isInForeground. setupToolbar installs
 * the layout's Toolbar as the support action bar and shows the up arrow. onOptionsItemSelected
 * turns the up arrow into a back press.
 */
package com.bravimex.smartassist.base.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.common.util.AppHelper;

public class BaseCompatActivity extends AppCompatActivity {

    private boolean resumed = false;

    private boolean created = false;

    public void setupToolbar(int toolbarId) {
        Toolbar toolbar = (Toolbar) findViewById(toolbarId);
        // In compact mode the custom title view R.id.toolbar_title is shown and the Toolbar's own
        // title is blanked, so only the custom view shows text; a layout without that view just
        // skips it.
        if (AppHelper.isCompact()) {
            TextView tv = (TextView) findViewById(R.id.toolbar_title);
            if (tv != null) {
                tv.setVisibility(View.VISIBLE);
            }
            toolbar.setTitle("");
        }

        // Unlike BaseActivity, the Toolbar becomes the action bar on every device, so toolbarId
        // must name a Toolbar in the current layout.
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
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
        created = false;
    }

    /**
     * True only between onResume and onPause, e.g. false while a dialog activity covers this one
     * and has paused it.
     */
    public boolean isInForeground() {
        return resumed;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home (up) item triggers a back press, and the event is still passed on to super,
        // whose return value is returned.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }
}
