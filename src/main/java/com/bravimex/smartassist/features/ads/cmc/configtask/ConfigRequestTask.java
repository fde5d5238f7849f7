/*
 * Runs in the background to find and download the ad config for this device. doInBackground
 * normalises brand and model, and getConfigsUrl fetches an index config.json, keeping the entries
 * that suit the device type. It then looks up the URL for region, brand and model, falling back to
 * "default" at each level. The chosen URL is fetched with the stored uuid, and parseContent
 * returns its "data" array as text while saving a random gray-value choice. The inherited
 * mErrorCode carries the outcome: 404 when no key matches, 204 when the body has no usable data.
 */
package com.bravimex.smartassist.features.ads.cmc.configtask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.bravimex.smartassist.features.ads.cmc.networkconfig.AdBaseConfigs;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigRequestTask extends NetWorkRequestTask {

    private static final String DATA_KEY = "data";
    private static final String GRAY_VALUE_KEY = "gray_ratio";
    private static final String SEPERATOR = "/";
    private static final String DEBUG_FOLDER = "debug";
    private static final String RELEASE_FOLDER = "config";
    private static final String PACKAGE_NAME_EX = ".adconfig";

    private Context mContext;
    private String mBaseUrl;
    private String mCountryId;
    private String mBrand;
    private String mModel;

    public ConfigRequestTask(Context context, String baseUrl, String countryId, NWRequestListener listener) {
        // No URL is given up front; mUrl is filled in during doInBackground once the index lookup
        // picks one.
        super(null, listener);
        mContext = context;
        mBaseUrl = baseUrl;
        mCountryId = countryId;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String content = "";

        // Brand and model must be set before getConfigsUrl runs, because the lookup keys are built
        // from them.
        mBrand = format2UrlStr(AdBaseConfigs.getBrand());
        mModel = format2UrlStr(Build.MODEL);
        mUrl = getConfigsUrl();
        // A null URL returns "" to the listener. mErrorCode is then 404 if entries existed but
        // none matched, or whatever the index request left.
        if (mUrl != null) {
            String uuid = getUUID();
            String response = doPost(mUrl, uuid);
            if (mErrorCode == HttpURLConnection.HTTP_OK) {
                content = parseContent(response);
                // A body that was fetched but has no "data" array is reported as 204 instead of
                // 200.
                if (content == null) {
                    mErrorCode = HttpURLConnection.HTTP_NO_CONTENT;
                }
            }
        }
        return content;
    }

    @Override
    protected String parseContent(String content) {
        String resultContent = null;
        try {
            JSONObject jsonObj = new JSONObject(content);
            // A missing "data" key or invalid JSON throws, and the method returns null.
            resultContent = jsonObj.getJSONArray(DATA_KEY).toString();
            // 100 is the default ratio when the server sends none; setIsUseGrayValue treats 100 as
            // "never use gray".
            int grayRatio = 100;
            if (jsonObj.has(GRAY_VALUE_KEY)) {
                grayRatio = jsonObj.getInt(GRAY_VALUE_KEY);
            }
            // The gray choice is saved only after "data" was read, so a failed parse keeps the
            // previous stored choice.
            if(!TextUtils.isEmpty(resultContent)){
                setIsUseGrayValue(grayRatio);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return resultContent;
    }

    private String format2UrlStr(String originalStr) {
        // Example: " Note 5 " becomes "NOTE_5". The English locale keeps upper-casing the same on
        // every device locale.
        String str = originalStr.trim().toUpperCase(Locale.ENGLISH).replace(' ', '_');
        return str;
    }

    private String getConfigsUrl() {
        HashMap<String, String> configs = getAllConfigRecords();
        String requestUrl = null;

        // Region varies slowest and model fastest. With region IN, brand B and model M the tries
        // run INBM, INBdefault, INdefaultM, INdefaultdefault, then defaultBM and so on, ending at
        // defaultdefaultdefault.
        String[] regionStrs = {mCountryId, DEFAULT_TAG};
        String[] brandStrs = {mBrand, DEFAULT_TAG};
        String[] moduleStrs = {mModel, DEFAULT_TAG};
        // An empty map skips the search and leaves mErrorCode as the index request set it.
        if (configs.size() > 0) {
            for (String regionStr : regionStrs) {
                for (String brandStr : brandStrs) {
                    for (String moduleStr : moduleStrs) {
                        requestUrl = configs.get(regionStr + brandStr + moduleStr);
                        if (requestUrl != null) {
                            break;
                        }
                    }
                    if (requestUrl != null) {
                        break;
                    }
                }
                if (requestUrl != null) {
                    break;
                }
            }
            if (requestUrl == null) {
                mErrorCode = HttpURLConnection.HTTP_NOT_FOUND;
            }
        }
        return requestUrl;
    }

    /**
     * Fetches the remote config index and maps region + brand + model keys to config URLs.
     *
     * @return map of config URLs by key
     */
    private HashMap<String, String> getAllConfigRecords() {
        HashMap<String, String> configsMap = new HashMap<String, String>();
        boolean isVendorDevice = AdBaseConfigs.isTinnoMobile();
        // Index URL: base + "/debug" or "/config" + "/" + package name + ".adconfig/config.json".
        StringBuilder builder = new StringBuilder(mBaseUrl);
        if (AdBaseConfigs.g_isDebug) {
            builder.append(SEPERATOR).append(DEBUG_FOLDER);
        } else {
            builder.append(SEPERATOR).append(RELEASE_FOLDER);
        }
        builder.append(SEPERATOR).append(mContext.getPackageName() + PACKAGE_NAME_EX);
        builder.append(SEPERATOR).append("config.json");

        String uuid = getUUID();
        // doPost returns "" rather than null on failure, so the status check is what guards
        // parsing.
        String content = doPost(builder.toString(), uuid);
        if(mErrorCode == HttpURLConnection.HTTP_OK &&  content != null){
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(content);
                JSONArray jsonAry = jsonObj.getJSONArray(DATA_KEY);
                for (int i = 0; i < jsonAry.length(); i++) {
                    JSONObject configObj = jsonAry.getJSONObject(i);
                    // Keys are plain concatenations with no separator, matching the lookup in
                    // getConfigsUrl; a later entry with the same key replaces an earlier one.
                    String key = configObj.getString("r") + configObj.getString("b")
                            + configObj.getString("m");
                    String value = configObj.getString("u");
                    // True exactly when the entry has no "v" key.
                    boolean isVailidNode = true;
                    if (!configObj.has("v")) {
                        isVailidNode = true;
                    }else{
                        isVailidNode = false;
                    }
                    // Vendor devices keep entries without "v", other devices only entries with it.
                    if(isVendorDevice){
                        if(isVailidNode){
                            configsMap.put(key, value);
                        }
                    }else{
                        if(!isVailidNode){
                            configsMap.put(key, value);
                        }
                    }
                }
            } catch (JSONException e) {
                // A bad entry stops the loop, but entries added before it stay in the map.
                e.printStackTrace();
            }
        }
        return configsMap;
    }

    /**
     * Ratio 100 always stores false. Otherwise, e.g. with ratio 30, it stores true when random %
     * 100 is below 30.
     */
    private void setIsUseGrayValue(int grayRatio){
        // A fresh draw on every successful config parse, so the stored choice can change between
        // runs.
        long random = Math.abs(UUID.randomUUID().getLeastSignificantBits());
        boolean isUseGrayValue = false;
        if(grayRatio != 100){
            // Ratio 0 always gives false, since the remainder is never below 0.
            isUseGrayValue = random % 100 < grayRatio;
        }
        // Shares the "ad_networkConfigs" preferences file with getUUID.
        SharedPreferences sp = mContext.getSharedPreferences("ad_networkConfigs", Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putBoolean("is_use_gray_value", isUseGrayValue);
        spEditor.apply();
    }

    /**
     * Called twice per run, once for the index and once for the config. The second call gets the
     * stored id, because apply updates the in-memory preferences at once.
     */
    private String getUUID(){
        SharedPreferences sp = mContext.getSharedPreferences("ad_networkConfigs", Context.MODE_PRIVATE);
        String uuid = sp.getString(UUID_KEY, "");
        if(TextUtils.isEmpty(uuid)) {
            // Made once per install and then persisted, so every later request sends the same id.
            long random = Math.abs(UUID.randomUUID().getLeastSignificantBits());
            uuid = String.valueOf(random);
            sp.edit().putString(UUID_KEY, uuid).apply();
        }
        return uuid;
    }
}
