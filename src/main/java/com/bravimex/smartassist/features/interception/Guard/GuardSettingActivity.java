/*
 * Shows a preference screen with three block switches (empty, notification, unknown) and a keyword
 * entry, all backed by one row in the settings content provider. onResume reads that row into
 * three cached flags, inserting an all-false row when the table is empty, and then pushes the
 * flags into the switches. Each switch change flips its cached flag and its switch, then
 * saveSettings writes the state of all three switches back as one update. onCreate also requests
 * the guard permissions, and the page closes itself if a required one is denied.
 */
package com.bravimex.smartassist.features.interception.Guard;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.annotation.NonNull;
import android.view.MenuItem;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.common.AppConstants;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.interception.Guard.provider.MobileSafeContract;
import com.bravimex.smartassist.features.interception.Guard.widget.GuardArrowPreference;

/**
 * Guard Setting Page.
 *
 */
public class GuardSettingActivity extends PreferenceActivity implements OnPreferenceChangeListener {

    private static final String TAG = GuardSettingActivity.class.getSimpleName();
    private SwitchPreference blockEmptySwitch;
    private SwitchPreference blockNotificationSwitch;
    private SwitchPreference blockUnknownSwitch;
    private GuardArrowPreference keywordPreference;
    /**
     * Cached switch states that mirror the provider row; loadSettings fills them, and they stay
     * false until a row has been read.
     */
    private Boolean emptyChecked = false;
    private Boolean notificationChecked = false;
    private Boolean unknownChecked = false;
    private final int defaultValue = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        setContentView(R.layout.guard_title_shadow);

        addPreferencesFromResource(R.xml.guard_setting);

        PreferenceScreen preferenceScreen = getPreferenceScreen();
        // If inflating the XML produced no screen, the page is left instead of looking up switches
        // that would not exist.
        if (null == preferenceScreen) {
            onBackPressed();
        } else {
            blockEmptySwitch = (SwitchPreference) preferenceScreen.findPreference("guard_setting_block_empty");
            blockEmptySwitch.setOnPreferenceChangeListener(this);
            blockNotificationSwitch = (SwitchPreference) preferenceScreen.findPreference("guard_setting_block_notification");
            blockNotificationSwitch.setOnPreferenceChangeListener(this);
            blockUnknownSwitch = (SwitchPreference) preferenceScreen.findPreference("guard_setting_block_unknown");
            blockUnknownSwitch.setOnPreferenceChangeListener(this);
            keywordPreference = (GuardArrowPreference) preferenceScreen.findPreference("guard_setting_keyword");


            // Request code 1; the answer arrives in onRequestPermissionsResult, which checks it
            // against AppHelper.getRequiredPermissions.
            AppHelper.checkPermissions(GuardSettingActivity.this,
                    AppConstants.GUARD_PERMISSIONS,
                    1);
            AppHelper.setPermissionPromptEnabled(GuardSettingActivity.this, true);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions,
                                           @NonNull final int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        // Permissions and grant results are walked in parallel; the first required permission
        // found denied finishes the activity, and break stops further checks, while permissions
        // outside the required set are ignored whatever their result.
        for (int i = 0; i < permissions.length; i++) {
            if (AppHelper.getRequiredPermissions().contains(permissions[i])) {
                if (grantResult[i] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                    break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Loading runs before the switches are set so they show the stored values, and it repeats
        // on every resume, so changes written elsewhere appear when the page returns.
        loadSettings(MobileSafeContract.SETTINGS_URI);
        blockEmptySwitch.setChecked(emptyChecked);
        blockNotificationSwitch.setChecked(notificationChecked);
        blockUnknownSwitch.setChecked(unknownChecked);

        PreferenceScreen preferenceScreen = getPreferenceScreen();
        if (null == preferenceScreen) {
            onBackPressed();
        } else {
            super.onResume();
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Keys are compared one by one; a change to any other preference flips nothing, yet
        // saveSettings still runs and rewrites the current values.
        if (preference.getKey().equals("guard_setting_block_empty")) {
            // The switch is set from the negated cached flag rather than from newValue, and then
            // the flag is flipped, so both stay in step; for example emptyChecked false sets the
            // switch on and the flag to true.
            blockEmptySwitch.setChecked(!emptyChecked);
            emptyChecked = !emptyChecked;
        } else if (preference.getKey().equals("guard_setting_block_notification")) {
            blockNotificationSwitch.setChecked(!notificationChecked);
            notificationChecked = !notificationChecked;
        } else if (preference.getKey().equals("guard_setting_block_unknown")) {
            blockUnknownSwitch.setChecked(!unknownChecked);
            unknownChecked = !unknownChecked;
        }
        // saveSettings reads the switches, not the flags, so the switch must already be updated
        // when it runs.
        saveSettings();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Writes one row with all three columns false; loadSettings calls it only when its query
     * returned no rows.
     */
    private void insertDefaults(Uri uri) {
        ContentValues values = new ContentValues();

        values.clear();
        values.put("empty", false);
        values.put("notification", false);
        values.put("unknown", false);

        ContentResolver resolver = getContentResolver();
        resolver.insert(uri, values);
    }


    /**
     * Sends every switch state in one update with no selection, so which rows change is left to
     * the provider.
     */
    private void saveSettings() {
        Uri uri = MobileSafeContract.SETTINGS_URI;

        ContentValues values = new ContentValues();
        values.put("empty", blockEmptySwitch.isChecked());
        values.put("notification", blockNotificationSwitch.isChecked());
        values.put("unknown", blockUnknownSwitch.isChecked());

        ContentResolver resolver = getContentResolver();
        resolver.update(uri, values, null, null);
    }

    /**
     * Loads the switch states from the settings provider, inserting default values when no row exists.
     *
     * @param uri Uri.
     */
    private void loadSettings(Uri uri) {
        Cursor c = getContentResolver().query(uri,
                MobileSafeContract.SETTINGS_COLUMNS,
                null,
                null,
                "_id asc");
        // On first launch the count is 0, so defaults are inserted; the cursor still holds the
        // empty result, so moveToNext below fails and the flags keep their current values, which
        // are false on a fresh activity and match the inserted defaults.
        if (c != null && c.getCount() == 0) {
            insertDefaults(uri);
        }

        // Only the first row in ascending _id order is read.
        if (c != null && c.moveToNext()) {
            // Columns are read as strings and parsed as integers, so "1" gives true and "0" gives
            // false.
            emptyChecked = parseBoolean(c.getString(c.getColumnIndex("empty")));
            notificationChecked =
                    parseBoolean(c.getString(c.getColumnIndex("notification")));
            unknownChecked = parseBoolean(c.getString(c.getColumnIndex("unknown")));

        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * Any positive integer string yields true and zero or a negative yields false; a non-numeric
     * or null string makes Integer.parseInt throw NumberFormatException.
     */
    public boolean parseBoolean(String str) {
        return Integer.parseInt(str) > 0;
    }

}
