/*
 * Settings screen built from the smart_assist_settings XML and backed by the default shared
 * preferences that SettingsKeyUtils reads. onCreate looks up each preference by key and registers
 * this fragment as its change or click listener. It also seeds list values and summaries, and
 * enables each dependent list only while its switch is on. onPreferenceChange keeps summaries and
 * enabled states in step and reschedules the freeze or speed-up alarm. onPreferenceClick opens
 * either the virus-library upgrade dialog or a no-network dialog, and both are shown through the
 * FragmentActivity that getActivity() is cast to.
 */
package com.bravimex.smartassist.features.main.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.freezeapp.util.FreezeAlarm;
import com.bravimex.smartassist.features.main.settings.custom.CustomListPreference;
import com.bravimex.smartassist.features.main.settings.virusupdate.NoNetworkDialogFragment;
import com.bravimex.smartassist.features.main.settings.virusupdate.UpgradeVirusDialogFragment;
import com.bravimex.smartassist.features.main.settings.virusupdate.VirusLibraryInfo;
import com.bravimex.smartassist.features.memoryspeedup.utils.MemorySpeedupAlarmScheduler;
import com.bravimex.smartassist.features.memoryspeedup.utils.dialog.MemoryAccelerationPrefs;

/**
 * 设置中心
 */
public class SettingsPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    /**
     * Kept from onCreate onward: the dialogs are shown through its support fragment manager, and
     * the alarm schedulers receive it as their context.
     */
    private FragmentActivity activity;
    private CustomListPreference garbageSizePreference;
    private CustomListPreference residueStoragePreference;
    private SwitchPreference autoFreezePreference;
    private Preference virusUpgradePreference;
    private CustomListPreference notUsedTimePreference;
    private SwitchPreference accelerationPreference;
    private CustomListPreference remainingMemoryPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (FragmentActivity) getActivity();
        addPreferencesFromResource(R.xml.smart_assist_settings);

        garbageSizePreference = (CustomListPreference) findPreference("key_settings_garbageclean_size");
        garbageSizePreference.setOnPreferenceChangeListener(this);
        updateListSummary(garbageSizePreference);

        residueStoragePreference = (CustomListPreference)
                findPreference("key_settings_garbageclean_residue_storage");
        residueStoragePreference.setOnPreferenceChangeListener(this);
        // setValue stores the size-based choice, so the list shows a real entry instead of the
        // "-2" sentinel, and later reads return the stored value.
        residueStoragePreference.setValue(SettingsKeyUtils.getResidueStorageSetting(activity));
        updateListSummary(residueStoragePreference);

        autoFreezePreference = (SwitchPreference) findPreference("key_settings_intelligent_freezing_auto");
        autoFreezePreference.setOnPreferenceChangeListener(this);

        notUsedTimePreference = (CustomListPreference)
                findPreference("key_settings_applications_not_used_time");
        // The not-used-time list only applies while auto-freeze is on. This sets its starting
        // enabled state, and onPreferenceChange keeps it in step afterwards.
        notUsedTimePreference.setEnabled(autoFreezePreference.isChecked());
        notUsedTimePreference.setOnPreferenceChangeListener(this);
        updateListSummary(notUsedTimePreference);
        //移除智能冻结项
        removeAutoFreezeCategory();

        accelerationPreference = (SwitchPreference) findPreference("key_settings_intelligent_acceleration");
        accelerationPreference.setOnPreferenceChangeListener(this);

        remainingMemoryPreference = (CustomListPreference)
                findPreference("key_settings_remaining_memory_percentage");
        // Same dependency for the remaining-memory list, which follows the acceleration switch.
        remainingMemoryPreference.setEnabled(accelerationPreference.isChecked());
        remainingMemoryPreference.setOnPreferenceChangeListener(this);
        // As with residue storage, this replaces the "-1" sentinel with the RAM-based percentage
        // and stores it.
        remainingMemoryPreference.setValue(SettingsKeyUtils.getRemainingMemoryPercentageSetting(activity));
        updateListSummary(remainingMemoryPreference);

        virusUpgradePreference = (Preference) findPreference("key_settings_upgrade_virus_library");
        virusUpgradePreference.setOnPreferenceClickListener(this);
        // The summary shows the current library version, and the upgrade dialog's completion
        // callback refreshes it after an update.
        virusUpgradePreference.setSummary(getActivity().getResources()
                .getString(R.string.settings_current_virus_version) + ": " + VirusLibraryInfo.getVirusLibraryVersion());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.logWarn("SettingsPreferenceFragment","onCreateView");
        return inflater.inflate(R.layout.layout_settings_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listview = view.findViewById(android.R.id.list);
        listview.setDivider(activity.getResources().getDrawable(R.drawable.settings_item_divider));
        listview.setDividerHeight(0);
    }

    private void updateListSummary(ListPreference preference) {
        if (preference == null) {
            LogUtil.logWarn("SettingsPreferenceFragment",
                    "setListPreferenceSummaryByValue preference is null,just return");
            return;
        }

        // Finds the entry whose value matches the current value and shows that entry's display
        // text as the summary.
        preference.setSummary(formatEntryText(preference, preference.findIndexOfValue(preference.getValue())));
    }

    /**
     * ListPreference passes its summary through String.format when displaying it, so a lone "%" in
     * an entry such as "20%" is doubled to "20%%" and then displays as "20%". An entry that
     * already contains "%%" is left as it is, even if it also holds a single "%".
     */
    public CharSequence formatEntryText(ListPreference listPreference, int index) {
        String result = listPreference.getEntries()[index].toString();
        if (result.contains("%") && !result.contains("%%")) {
            result = result.replace("%", "%%");
        }
        return result;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        LogUtil.logWarn("SettingsPreferenceFragment", "onPreferenceChange newValue:" + newValue + " ,key:" + preference.getKey());
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            // The value is set before the summary is rebuilt, so the list and its summary agree.
            // Returning true below also lets the framework store it.
            listPreference.setValue((String) newValue);
            updateListSummaryByValue(listPreference, (String) newValue);
            // The not-used time affects when freezing runs, so the freeze alarm is rescheduled
            // with the new value.
            if ("key_settings_applications_not_used_time".equals(preference.getKey())) {
                FreezeAlarm.scheduleFreezeAlarm(activity);
            }
        } else if (preference instanceof SwitchPreference) {
            SharedPreferences.Editor editor = preference.getEditor();
            editor.putBoolean(preference.getKey(), (Boolean) newValue);
            editor.apply();

            if ("key_settings_intelligent_freezing_auto".equals(preference.getKey())) {
                notUsedTimePreference.setEnabled((Boolean) newValue);
                //冻结类型改变，重新设闹钟
                FreezeAlarm.scheduleFreezeAlarm(activity);

            } else if ("key_settings_intelligent_acceleration".equals(preference.getKey())) {
                // Turning acceleration on or off enables the remaining-memory list to match. It
                // also reschedules the daily alarm and resets the accelerated flag to false.
                remainingMemoryPreference.setEnabled((Boolean) newValue);
                //开启或关闭智能加速，都重新初始化加速闹钟
                MemorySpeedupAlarmScheduler.scheduleDailyAlarm(activity);
                MemoryAccelerationPrefs.setAccelerated(activity, false);
            }
        }
        // Every change is accepted; no value is rejected.
        return true;
    }

    /**
     * Same lookup as updateListSummary, but keyed by the value passed in rather than by
     * getValue().
     */
    private void updateListSummaryByValue(ListPreference preference, String settingsValue) {
        preference.setSummary(formatEntryText(preference, preference.findIndexOfValue(settingsValue)));
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if ("key_settings_upgrade_virus_library".equals(preference.getKey())) {
            LogUtil.logWarn("SettingsPreferenceFragment", "onPreferenceClick KEY_SETTINGS_UPGRADE_VIRUS_LIBRARY");
            // The upgrade dialog starts its check as soon as it is created. Without a network, an
            // informational dialog is shown instead.
            if (VirusLibraryInfo.isNetworkAvailable(activity)) {
                UpgradeVirusDialogFragment upgradeVirusDialogFragment = new UpgradeVirusDialogFragment();
                upgradeVirusDialogFragment.setCancelListener(new UpgradeVirusDialogFragment.CompletionListener() {
                    @Override
                    public void onCompleted() {
                        // Runs after an update finishes and reads the library version again into
                        // this preference's summary.
                        virusUpgradePreference.setSummary(activity.getResources()
                              .getString(R.string.settings_current_virus_version) + ": "
                                + VirusLibraryInfo.getVirusLibraryVersion());
                    }
                });
                upgradeVirusDialogFragment.show(activity.getSupportFragmentManager(),
                        "UpgradeVirusDialogFragment");

            } else {
                NoNetworkDialogFragment noNetWorkDialogFragment = new NoNetworkDialogFragment();
                noNetWorkDialogFragment.show(activity.getSupportFragmentManager(),
                        "NoNetWorkDialogFragment");
            }
        }
        // Returning false leaves the click unconsumed.
        return false;
    }

    /**
     * Removes the whole auto-freeze category from the screen. onCreate calls it after the
     * not-used-time list is set up, so those fields and listeners still exist even though the
     * items are no longer shown.
     */
    public void removeAutoFreezeCategory() {
        PreferenceCategory autoFreezeCategory = (PreferenceCategory) findPreference("preferenceCategory_key_auto_freeze");
        getPreferenceScreen().removePreference(autoFreezeCategory);
    }
}
