/*
 * Debug screen that shows the fetched ad network configuration, the country id and the time of
 * first use. onCreate binds the three text views before loadConfigs, since both listeners and
 * showFirstEntry write into them. The country lookup starts only from configsListener after a
 * valid config arrives, so the country line is filled only in that case. showFirstEntry runs right
 * after the config request and does not wait for it.
 */
package com.bravimex.smartassist.features.debug;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.ads.cmc.networkconfig.AdBaseConfigs;
import com.bravimex.smartassist.features.ads.cmc.networkconfig.AdIP2Location;
import com.bravimex.smartassist.features.ads.cmc.networkconfig.AdNWConfigs;
import com.bravimex.smartassist.features.ads.model.AdConfigs;

import java.util.Date;

public class AdConfigsActivity extends Activity {
    private TextView configsView;
    private TextView countryIdView;
    private TextView firstEntryView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_ad_layout);
        countryIdView = (TextView) findViewById(R.id.ad_country_id);
        configsView = (TextView) findViewById(R.id.ad_configs);
        firstEntryView = (TextView) findViewById(R.id.first_entry);

        loadConfigs();
    }

    private void loadConfigs() {
        AdNWConfigs.getNWConfigs(getApplication(), AdConfigs.class, configsListener);
        showFirstEntry();
    }

    private AdNWConfigs.NWConfigsListener configsListener = new AdNWConfigs.NWConfigsListener() {
        @Override
        public void getConfigFinished(Object o, AdBaseConfigs.ValueType valueType) {
            // A valid result that is not an AdConfigs leaves the configs view unchanged but still
            // starts the country lookup; an invalid type or a null result shows "Configs is
            // null.".
            if (AdBaseConfigs.ValueType.invalid != valueType && null != o) {
                if (o instanceof AdConfigs) {
                    showConfigs((AdConfigs) o);
                }

                AdIP2Location.getCountryId(getApplication(), ip2LocationListener);
            } else {
                showConfigs(null);
            }
        }
    };

    private AdIP2Location.IP2LocationListener ip2LocationListener = new AdIP2Location.IP2LocationListener() {
        @Override
        public void requestFinished(String countryId, AdBaseConfigs.ValueType valueType) {
            if (AdBaseConfigs.ValueType.invalid!=valueType) {
                countryIdView.setText("Country id: " + countryId);
            } else {
                countryIdView.setText("Country id invalid");
            }
        }
    };

    /**
     * Each field is printed on its own, so one missing value shows as "is null" without hiding the
     * others.
     */
    private void showConfigs(AdConfigs configs) {
        StringBuilder sb = new StringBuilder();
        if (null != configs) {
            if (null != configs.getIsShowAds()) {
                sb.append("\nShowAds: " + configs.getIsShowAds().isValue());
            } else {
                sb.append("\nShowAds is null");
            }

            if (null != configs.getBlockAdDurAfterClick()) {
                sb.append("\n\nBlockAdDurAfterClick: " + configs.getBlockAdDurAfterClick().getValue());
            } else {
                sb.append("\n\nBlockAdDurAfterClick is null");
            }

            if (null != configs.getAdsOrderList()) {
                sb.append("\n\nAdsOrderList:" + configs.getAdsOrderList().getValue());
            } else {
                sb.append("\n\nAdsOrderList is null");
            }

            if (null != configs.getAdmobAppId()) {
                sb.append("\n\nAdmobAppId:" + configs.getAdmobAppId().getValue());
            } else {
                sb.append("\n\nAdmobAppId is null");
            }

            // The update duration is stored in milliseconds and shown in seconds, so 3600000 shows
            // as 3600; missing keys read 0, which prints the epoch as the last update date.
            SharedPreferences preferences = getApplicationContext().getSharedPreferences("ad_networkConfigs", Context.MODE_PRIVATE);
            long updateDuring = preferences.getLong("update_data_dur", 0l);
            long lastUpdateTime = preferences.getLong("last_update_time", 0l);
            sb.append("\n\nUpdateDuring:" + (updateDuring / 1000)).append(", lastUpdateTime:").append(new Date(lastUpdateTime));
        } else {
            sb.append("\nConfigs is null.");
        }

        configsView.setText(sb.toString());
    }


    /**
     * Shows first_use_time from the "AdLoader" preferences and the seconds elapsed since then. If
     * the key was never written it reads 0, so the date is the epoch and the elapsed value is the
     * whole current time in seconds.
     */
    private void showFirstEntry() {
        SharedPreferences preferences = getSharedPreferences("AdLoader", Context.MODE_PRIVATE);
        long firstUseTime = preferences.getLong("first_use_time", 0l);
        long during = System.currentTimeMillis()-firstUseTime;
        Date date = new Date(firstUseTime);
        StringBuilder sb = new StringBuilder();
        sb.append("First entry: ")
                .append(date.toString())
                .append("\nDuring: ")
                .append(during/1000).append(" seconds");
        firstEntryView.setText(sb.toString());
    }
}
