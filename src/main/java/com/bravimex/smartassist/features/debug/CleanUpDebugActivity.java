/*
 * Debug form for the static cleanup thresholds in CleanupConstants.Intervals. Each field shows a
 * stored value converted to a readable unit. The confirm button parses the fields back, converts
 * them to the stored units and writes them straight into those static fields.
 */
package com.bravimex.smartassist.features.debug;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.cleanup.util.CleanupConstants;

public class CleanUpDebugActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clean_up_debug_layout);
        final EditText cleanTimeView = (EditText) findViewById(R.id.clean_time);
        // Units shown: the clean interval in seconds, the scan and update intervals in minutes,
        // both ratios as percentages and the storage threshold in megabytes.
        cleanTimeView.setText(CleanupConstants.Intervals.cleanIntervalMillis / 1000 + "");

        final EditText notifyTimeView = (EditText) findViewById(R.id.notify_time);
        notifyTimeView.setText(CleanupConstants.Intervals.scanIntervalMillis / 1000 / 60 + "");

        final EditText updateTimeView = (EditText) findViewById(R.id.update_time);
        updateTimeView.setText(CleanupConstants.Intervals.updateIntervalMillis / 1000 / 60 + "");

        final EditText notifyPercentLargeView = (EditText) findViewById(R.id.notify_percent_large);
        // A ratio of 0.5 shows as 50.0, which Float.valueOf reads back and divides to the same
        // ratio.
        notifyPercentLargeView.setText(CleanupConstants.Intervals.lowRatio * 100 + "");

        final EditText notifyPercentSmallView = (EditText) findViewById(R.id.notify_percent_small);
        notifyPercentSmallView.setText(CleanupConstants.Intervals.warnRatio * 100 + "");

        final EditText rubbishSizeView = (EditText) findViewById(R.id.rubbish_size);
        rubbishSizeView.setText(CleanupConstants.Intervals.storageThresholdBytes / 1024 / 1024 + "");

        findViewById(R.id.debug_clean_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are applied in order. An empty or non-numeric entry throws
                // NumberFormatException at that field, so earlier fields keep their new values,
                // later ones are untouched and no toast appears.
                try {
                if (cleanTimeView.getText().toString() != null) {
                    int temp = Integer.valueOf(cleanTimeView.getText().toString());
                    CleanupConstants.Intervals.cleanIntervalMillis = temp * 1000;
                }
                if (notifyTimeView.getText().toString() != null) {
                    // The scan entry also sets the memory notification interval to three times its
                    // length, so 5 minutes gives 300000 ms and 900000 ms.
                    int temp = Integer.valueOf(notifyTimeView.getText().toString());
                    CleanupConstants.Intervals.scanIntervalMillis = temp * 1000 * 60;
                    CleanupConstants.Intervals.memoryNotifyIntervalMillis = temp * 1000 * 60 * 3;
                }
                if (updateTimeView.getText().toString() != null) {
                    int temp = Integer.valueOf(updateTimeView.getText().toString());
                    CleanupConstants.Intervals.updateIntervalMillis = temp * 1000 * 60;
                }
                if (notifyPercentLargeView.getText().toString() != null) {
                    float temp = Float.valueOf(notifyPercentLargeView.getText().toString());
                    // Percent back to a ratio, so 20 becomes 0.2.
                    CleanupConstants.Intervals.lowRatio = temp / 100;
                }
                if (notifyPercentSmallView.getText().toString() != null) {
                    float temp = Float.valueOf(notifyPercentSmallView.getText().toString());
                    CleanupConstants.Intervals.warnRatio = temp / 100;
                }
                if (rubbishSizeView.getText().toString() != null) {
                    int temp = Integer.valueOf(rubbishSizeView.getText().toString());
                    // Megabytes to bytes, so 100 becomes 104857600.
                    CleanupConstants.Intervals.storageThresholdBytes = temp * 1024 * 1024;
                }
                } catch (NumberFormatException e) {
                    return;
                }
                Toast.makeText(CleanUpDebugActivity.this, "设置完成", Toast.LENGTH_LONG).show();
            }
        });
    }
}
