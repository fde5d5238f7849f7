/*
 * Offers two ways to add a blocked number: typing it into a phone-number field, or opening a
 * picker for the call log, contacts or SMS. A typed number is checked against BlockListManager for
 * duplicates and, if new, added directly, after which the screen closes. A picker is started for a
 * result, and an OK result also closes this screen, so the user returns to whatever opened it.
 */
package com.bravimex.smartassist.features.interception.Guard;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.view.MenuItem;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.interception.utils.ToastUtil;

/**
 * 添加黑名单
 * 
 */
public class BlackListAddActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    /**
     * Created once in onCreate and used both for the duplicate check and for the insert in
     * onPreferenceChange.
     */
    private BlockListManager blacklistManager = null;
    private EditTextPreference manualPreference;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (blacklistManager == null) {
            blacklistManager = new BlockListManager(this);
        }
        setContentView(R.layout.guard_title_shadow);
        addPreferencesFromResource(R.xml.guard_blacklist_add);

        manualPreference = (EditTextPreference) findPreference("add_blacklist_by_manual");
        if (manualPreference != null) {
            manualPreference.setOnPreferenceChangeListener(this);
            // Limits the manual entry keyboard to phone input.
            manualPreference.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        }

        AppHelper.applyWindowStyle(this, true);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // All three source entries fire the same action with request code 0 and differ only in the
        // "type" extra: 0 call log, 1 contacts, 2 SMS. Any other key, including the manual field,
        // goes straight to the default handling.
        Intent i = new Intent("com.bravimex.cleanassist.interception.GUARD_SELECT_BLACKLIST");
        if (preference.getKey().equals("add_blacklist_from_calllog")) {
            i.putExtra("type", 0);
            startActivityForResult(i, 0);
        } else if (preference.getKey().equals("add_blacklist_from_contacts")) {
            i.putExtra("type", 1);
            startActivityForResult(i, 0);
        } else if (preference.getKey().equals("add_blacklist_from_sms")) {
            i.putExtra("type", 2);
            startActivityForResult(i, 0);
        }

        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result from the picker closes this screen too, while a cancel leaves it open for
        // another choice.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference.getKey().equals("add_blacklist_by_manual")) {
            // Reads the text from the dialog's EditText rather than using newValue.
            String numbers = manualPreference.getEditText().getText().toString();
            if (numbers.length() > 0) {
                // A number that is already blocked shows the duplicate toast and keeps the screen
                // open. A new number is stored with no name and the screen closes.
                if (blacklistManager.isNumberInBlacklist(numbers)) {
                    ToastUtil.showToast(this, R.string.guard_add_blacklist_duplicate_tips);
                } else {
                    BlockListManager.debug = true;
                    blacklistManager.addBlacklistNumber(numbers, null);
                    finish();
                }
            } else {
                BlockListManager.debug = false;
                ToastUtil.showToast(this, R.string.guard_add_blacklist_empty_tips);
            }
        }

        // Returning false keeps the preference from saving the typed value, so the field does not
        // keep the last entry.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        // The action bar's up arrow just closes this screen.
        case android.R.id.home:
            this.finish();
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }
}
