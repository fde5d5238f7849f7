/*
 * Settings screen for the upgrade feature. It shows the current app version and the auto-download
 * mode, which it reads from DownloadSettings. It lets the user change that mode through a radio
 * dialog that saves the mode and refreshes the summary. A region field stays hidden until a burst
 * of taps reveals it. Its value is stored under "region_setting" in the "update_save_data"
 * preferences file.
 */
package com.bravimex.smartassist.features.upgrade.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.upgrade.core.setting.DownloadSettings;
import com.bravimex.smartassist.features.upgrade.util.AppInfo;
import com.bravimex.smartassist.features.upgrade.util.StringUtils;

public class SettingActivity extends Activity implements View.OnClickListener {
    private TextView versionText;
    private ActionBar actionBar;
    private TextView autoDownloadSummary;
    private LinearLayout regionLayout;
    private EditText regionEdit;
    private Button regionOkButton;
    private long lastClickTime;
    private int clickCount;

    /**
     * Only logs the dismissal; the dialog's actual work happens in the radio listener.
     */
    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            LogUtil.logDebug("SettingActivity", "DIALOG onDismiss");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // step 1 : setup the content view layout
        setContentView(R.layout.upgrade_setting_layout);

        // step 2: setup the action bar
        setupActionBar();

        // step 3: setup the views and components
        initViews();
        AppHelper.applyWindowStyle(this, true);
    }

    // flag: 1 = no auto download, 2 = always, 3 = wifi only
    private void updateAutoDownloadSummary(int flag){
        // Any other flag value leaves the summary text as it was.
        switch(flag){
        case 1:
            autoDownloadSummary.setText(R.string.not_auto_download_title);
            break;
        case 2:
            autoDownloadSummary.setText(R.string.auto_download_anytime_title);
            break;
        case 3:
            autoDownloadSummary.setText(R.string.auto_download_wifi_title);
            break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean returnVal = true;
        switch (id) {
        case android.R.id.home:
            // The up arrow closes this screen.
            finish();
            break;

        default:
            returnVal = super.onOptionsItemSelected(item);
        }

        return returnVal;
    }

    private void initViews() {

        findViewById(R.id.auto_download_selector).setOnClickListener(this);
        findViewById(R.id.version_update).setOnClickListener(this);
        findViewById(R.id.region_click).setOnClickListener(this);

        regionLayout = (LinearLayout)findViewById(R.id.region_setting_layout);

        versionText = (TextView)findViewById(R.id.setting_item_version_name);
        versionText.setText(getString(R.string.current_version, AppInfo.getVersionName(this)));
        autoDownloadSummary = (TextView)findViewById(R.id.auto_download_summary);
        // The stored download type sets the summary text when the screen opens.
        int flag = DownloadSettings.getDownloadType(getApplicationContext());
        updateAutoDownloadSummary(flag);
        regionEdit = (EditText)findViewById(R.id.region_edit);
        regionOkButton = (Button)findViewById(R.id.region_ok);
        regionOkButton.setOnClickListener(this);
    }

    /**
     * Setup the actionbar title, home-as-up and other elements if necessary
     */
    private void setupActionBar() {

        actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.update_app_name);
            actionBar.setElevation(getResources().getDimension(R.dimen.update_title_shdow_height));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.auto_download_selector:
            showAutoDownloadDialog();
            break;
        case R.id.region_ok:
            String region = "";
            // Blank or whitespace-only input saves an empty string; otherwise the trimmed text is
            // saved, so " EU " becomes "EU". The toast shows either way.
            if(!StringUtils.isEmpty(regionEdit.getText().toString()) && !StringUtils.isEmpty(regionEdit.getText().toString().trim())){
                region = regionEdit.getText().toString().trim();
            }
            saveRegion(region);
            Toast.makeText(this, "Region setting success !", Toast.LENGTH_LONG).show();
            break;
        case R.id.region_click:
            // the hidden region setting shows after ten quick taps
            if(regionLayout.getVisibility() != View.VISIBLE){
                // A gap of more than 1000 ms restarts the count. Taps 900 ms apart reach ten,
                // while a 1.5 s pause resets to zero and that tap counts as one. Once the layout
                // is visible, further taps do nothing.
                if((System.currentTimeMillis()-lastClickTime) > 1000){
                    clickCount = 0;
                }
                lastClickTime = System.currentTimeMillis();
                clickCount++;
                if(clickCount >= 10){
                    regionLayout.setVisibility(View.VISIBLE);
                    // Fills the field with the saved region, or an empty string if none has been
                    // saved.
                    regionEdit.setText(loadRegion());
                }
            }
            break;
        }
    }

    private void saveRegion(String region){
        SharedPreferences sharePreference = getSharedPreferences("update_save_data",MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePreference.edit();
        editor.putString("region_setting", region);
        // apply() writes the preference in the background without blocking the click handler.
        editor.apply();
    }

    private String loadRegion(){
        SharedPreferences sharePreference = getSharedPreferences("update_save_data",MODE_PRIVATE);
        return sharePreference.getString("region_setting", "");
    }

    private void showAutoDownloadDialog(){
        View view = LayoutInflater.from(this).inflate(R.layout.upgrade_auto_download_item_layout, null);
        // The cancel button only closes the dialog; a selection both saves and closes it.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.auto_download_title))
                .setView(view)
                .setNegativeButton(getString(R.string.str_enery_cancel), null)
                .setOnDismissListener(dismissListener)
                .setCancelable(true)
                .create();

        final RadioGroup group = (RadioGroup) view.findViewById(R.id.auto_download_group_button);
        int defaultValue = DownloadSettings.getDownloadType(getApplicationContext());
        // An unknown stored value leaves no button checked.
        switch (defaultValue) {
        case 2:
            group.check(R.id.all_auto_download_button);
            break;
        case 3:
            group.check(R.id.wifi_auto_download_button);
            break;
        case 1:
            group.check(R.id.not_auto_download_button);
            break;
        }
        // Registered after the pre-check above, so showing the current value does not trigger a
        // save or a dismiss.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int value = 0;
                // Maps each radio button back to its stored code: 1 none, 2 always, 3 Wi-Fi only.
                // An unrecognised id leaves the value 0, which is not saved.
                switch(checkedId){
                case R.id.not_auto_download_button:
                    value = 1;
                    break;
                case R.id.wifi_auto_download_button:
                    value = 3;
                    break;
                case R.id.all_auto_download_button:
                    value = 2;
                    break;
                }
                if(value > 0){
                    DownloadSettings.setDownloadType(SettingActivity.this.getApplicationContext(), value);
                    updateAutoDownloadSummary(value);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
