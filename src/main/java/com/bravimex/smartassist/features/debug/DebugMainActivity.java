/*
 * Debug entry screen whose two buttons open AdConfigsActivity to show the ad configuration and
 * CleanUpDebugActivity to edit the cleanup thresholds.
 */
package com.bravimex.smartassist.features.debug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bravimex.smartassist.R;

public class DebugMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_main_act_layout);

        // Each click starts a new activity on top of this one; the intent carries no extras.
        findViewById(R.id.debug_ad_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent adIntent = new Intent(DebugMainActivity.this, AdConfigsActivity.class);
                startActivity(adIntent);
            }
        });

        findViewById(R.id.debug_clean_up_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cuIntent = new Intent(DebugMainActivity.this, CleanUpDebugActivity.class);
                startActivity(cuIntent);
            }
        });
    }
}
