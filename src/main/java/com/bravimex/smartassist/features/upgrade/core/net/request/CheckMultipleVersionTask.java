/*
 * Asks the server which of the device's tracked apps have newer versions and turns the reply into
 * upgrade entries. buildParams obtains the app key list, from the network at most every six hours
 * and otherwise from AppKeyStore. It then scans installed apps into appInfoMap and adds device
 * parameters. handleResponse matches each returned key against that map, builds an UpgradeInfo2
 * child per installed or pushed app, updates the launcher badge count and passes the result to
 * every listener. appInfoMap is shared between those two steps, and onFinished drops it.
 * notifyListeners answers from stored upgrades, when there are any, instead of requesting again.
 */
package com.bravimex.smartassist.features.upgrade.core.net.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.text.TextUtils;

import com.bravimex.smartassist.features.upgrade.policy.UpgradeBlocker;
import com.bravimex.smartassist.features.upgrade.core.config.AppInfo;
import com.bravimex.smartassist.features.upgrade.core.config.InstalledAppScanner;
import com.bravimex.smartassist.features.upgrade.core.data.ApkStorage;
import com.bravimex.smartassist.features.upgrade.core.data.AppKeyStore;
import com.bravimex.smartassist.features.upgrade.core.data.AppUpdateHelper;
import com.bravimex.smartassist.features.upgrade.core.data.cache.BitmapCache;
import com.bravimex.smartassist.features.upgrade.core.prefs.RefreshTimeStore;
import com.bravimex.smartassist.features.upgrade.core.install.InstallManager;
import com.bravimex.smartassist.features.upgrade.core.model.ServerResponse;
import com.bravimex.smartassist.features.upgrade.core.model.UpgradeInfo2;
import com.bravimex.smartassist.features.upgrade.core.net.UpdateListener;
import com.bravimex.smartassist.features.upgrade.core.net.UpdateMode;
import com.bravimex.smartassist.features.upgrade.util.BitmapUtils;
import com.bravimex.smartassist.features.upgrade.util.BrandUtils;
import com.bravimex.smartassist.features.upgrade.util.LogUtils;
import com.bravimex.smartassist.features.upgrade.util.StringUtils;
import com.bravimex.smartassist.features.upgrade.util.UuidUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckMultipleVersionTask extends RequestTask {

    /**
     * Maps app key to installed AppInfo. It is filled in buildParams, read in handleResponse, and
     * cleared by onFinished; it stays null when no app keys were available.
     */
    private Map<String, AppInfo> appInfoMap;

    /**
     * Keeps only the application context.
     */
    public CheckMultipleVersionTask(Context context) {
        super(context.getApplicationContext());
    }

    @Override
    public String getPath() {
        return "/jwt/apkversion!getAll";
    }

    @Override
    public UpdateMode getMode() {
        return UpdateMode.AMode;
    }

    /**
     * Returns null when context is null; otherwise returns the request parameters with per-app
     * data from the scanner and device fields.
     */
    @Override
    public ArrayList<BasicNameValuePair> buildParams() {
        if (context != null) {
            List apkRequests;
            // 6*60*60*1000 is 21,600,000 ms, six hours. If the last key refresh was 3 hours ago,
            // the keys come from the database; at 7 hours they come from the network. Math.abs
            // also forces a refresh when the clock has moved back more than six hours.
            if (Math.abs(System.currentTimeMillis() - RefreshTimeStore.getKeysRefreshTime(context)) >= 6 * 60 * 60 * 1000) {
                ApkRequest request = new ApkRequest(context);
                ServerResponse response = request.sendRequest();
                // Only a response code of "0" stores the keys and the refresh time. On failure the
                // stored keys are used and the time is left alone, so the next call tries the
                // network again.
                if (response != null && "0".equals(response.getCode())) {
                    LogUtils.logInfo("CheckMultipleVersionTask", "appKeys from network");
                    apkRequests = response.getItems();
                    AppKeyStore.getInstance(context).saveAppKeys(apkRequests);
                    RefreshTimeStore.saveKeysRefreshTime(context, System.currentTimeMillis());
                } else {
                    LogUtils.logInfo("CheckMultipleVersionTask", "appKeys from database");
                    apkRequests = AppKeyStore.getInstance(context).loadAppKeys();
                }
            } else {
                LogUtils.logInfo("CheckMultipleVersionTask", "appKeys from database");
                apkRequests = AppKeyStore.getInstance(context).loadAppKeys();
            }
            if (apkRequests != null) {
                LogUtils.logInfo("CheckMultipleVersionTask", "appKeys size = " + apkRequests.size());
            }
            ArrayList<BasicNameValuePair> params = new ArrayList<>();
            // With no keys, appInfoMap keeps its previous value (null after onFinished), and
            // handleResponse falls back to per-key scanning.
            if (apkRequests != null && apkRequests.size() > 0) {
                appInfoMap = InstalledAppScanner.getInstance().collectInstalledApps(params, apkRequests, context);
            }
            try {
                // UTF-8 is supported on every Java platform, so the catch is not expected to run.
                // If it did, the uuid parameter would be missing.
                params.add(new BasicNameValuePair("uuid", URLEncoder.encode(UuidUtils.getOrCreateUuid(context), "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.add(new BasicNameValuePair("debug", String.valueOf(UpgradeBlocker.isBlocked(context))));
            params.add(new BasicNameValuePair("vendor", BrandUtils.getBrand()));
            params.add(new BasicNameValuePair("model", Build.MODEL));
            params.add(new BasicNameValuePair("clientVersion", "1002"));
            params.add(new BasicNameValuePair("androidVersion", Build.VERSION.RELEASE));
            String region = getRegion();
            if (!StringUtils.isEmpty(region)) {
                // Upper-cases with Locale.ENGLISH so the device's own case rules cannot alter the
                // region code.
                params.add(new BasicNameValuePair("region", region.toUpperCase(Locale.ENGLISH)));
            }
            return params;
        }
        return null;
    }

    /**
     * When an install is in progress or stored upgrades exist, each non-null listener receives
     * those stored upgrades and no request is sent. Otherwise it starts a request keyed by the
     * class's simple name.
     */
    public void notifyListeners(AppUpdateHelper apkUpdateHelper) {
        Map<String, com.bravimex.smartassist.features.upgrade.ui.model.UpgradeInfo2> upgrades = apkUpdateHelper.queryAll();
        boolean fromNetwork = InstallManager.getInstance().isInstalling() || (upgrades != null && upgrades.size() > 0);
        if (fromNetwork) {
            if (listeners != null && listeners.size() > 0) {
                UpgradeInfo2 upgradeInfo = new UpgradeInfo2();
                upgradeInfo.setListeners(upgrades);
                for (UpdateListener listener : listeners) {
                    if (listener != null) {
                        listener.onResult(upgradeInfo);
                    }
                }
            }
        } else {
            super.startRequest(getClass().getSimpleName());
        }
    }

    public void sendRequest() {
        super.startRequest(getClass().getSimpleName());
    }

    /**
     * Turns the server reply into a result, then notifies listeners. A null or empty reply, an
     * empty array or a JSON parse failure all deliver null.
     */
    @Override
    public void handleResponse(String response) {
        UpgradeInfo2 upgradeInfo = null;
        if (!StringUtils.isEmpty(response)) {
            // This marker clears all stored upgrades and reports null, then returns at once, so
            // onFinished is not called on this path.
            if ("no_request_key".equals(response)) {
                AppUpdateHelper.getInstance(context).deleteAll();
                if (listeners != null && listeners.size() > 0) {
                    for (UpdateListener listener : listeners) {
                        if (listener != null) {
                            listener.onResult(upgradeInfo);
                        }
                    }
                }
                return;
            }
            try {
                JSONArray jsonArray = new JSONArray(response);
                // An empty array clears all stored upgrades; upgradeInfo stays null.
                if (jsonArray == null || jsonArray.length() <= 0) {
                    AppUpdateHelper.getInstance(context).deleteAll();
                } else {
                    upgradeInfo = new UpgradeInfo2();
                    List<UpgradeInfo2> upgrades = new ArrayList<>();
                    AppInfo appInfo;
                    UpgradeInfo2 info;
                    // updateCount totals installed apps whose server version is higher plus
                    // uninstalled apps flagged for push. It becomes the launcher badge number.
                    int version, updateCount = 0;
                    List<AppInfo> reportList = new ArrayList<>();
                    //处理返回数据
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject != null) {
                            String key = jsonObject.optString("key");
                            if (!StringUtils.isEmpty(key)) {
                                info = new UpgradeInfo2();
                                info.setSize(jsonObject.optLong("downloadFileSize"));
                                info.setForced(jsonObject.optBoolean("needRestart"));
                                info.setAutoInstall(jsonObject.optBoolean("result"));
                                info.setVersionName(jsonObject.optString("version"));
                                info.setMd5(jsonObject.optString("url"));
                                info.setTitle(jsonObject.optString("updateTime"));
                                info.setDescription(jsonObject.optString("md5"));
                                info.setFilePath(jsonObject.optString("iconUrl"));
                                // A "recommend" value of 1 marks an entry for push; a missing
                                // value counts as 0.
                                version = jsonObject.optInt("recommend", 0);
                                appInfo = null;
                                // The map built in buildParams is tried first. Only on a miss is
                                // the app looked up directly; that path requires a non-empty
                                // package name, or the entry is treated as not installed.
                                if (appInfoMap != null) {
                                    appInfo = appInfoMap.get(key);
                                }
                                if (appInfo == null) {
                                    appInfo = InstalledAppScanner.getInstance().getAppInfo(key, context);
                                    if (appInfo != null && !StringUtils.isEmpty(appInfo.getPackageName())) {
                                        appInfo.setAppKey(key);
                                        try {
                                            // This check runs only on the direct-lookup path.
                                            // Installed 120 against server "120" turns
                                            // auto-install off; against "121" the server's flag is
                                            // kept. A non-numeric version leaves the flag
                                            // unchanged.
                                            if (appInfo.getVersionCode() >= Integer.valueOf(info.getVersionName())) {
                                                info.setAutoInstall(false);
                                            }
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        appInfo = null;
                                    }
                                }
                                // An installed app's recommend flag is reset to 0, so a version
                                // code of 1 remains only on uninstalled pushed entries.
                                if (version == 1) {
                                    if (appInfo != null) {
                                        version = 0;
                                    }
                                }
                                info.setVersionCode(version);
                                // Builds a region-to-text map from the versionName array; if a
                                // region repeats, the later value wins.
                                JSONArray names = jsonObject.optJSONArray("versionName");
                                if (names != null && names.length() > 0) {
                                    Map<String, String> params = new HashMap<>();
                                    for (int j = 0; j < names.length(); j++) {
                                        params.put(names.optJSONObject(j).optString("region"), names.optJSONObject(j).optString("value"));
                                    }
                                    info.setParams(params);
                                }
                                // Uses the live icon when it can be loaded and caches it as a PNG
                                // named from the app key. When the load fails, the cached bitmap
                                // is used instead.
                                if (appInfo != null) {
                                    Drawable icon = InstalledAppScanner.getInstance().getAppIcon(appInfo.getPackageName(), context);
                                    if (icon != null) {
                                        appInfo.setIcon(icon);
                                        if (icon instanceof BitmapDrawable) {
                                            BitmapCache.getInstance(context).put(((BitmapDrawable) icon).getBitmap(), ApkStorage.toPngName(appInfo.getAppKey()));
                                        } else if(icon instanceof VectorDrawable){
                                            Bitmap bmp = BitmapUtils.drawableToBitmap(icon);
                                            if(bmp != null){
                                                BitmapCache.getInstance(context).put(bmp,ApkStorage.toPngName(appInfo.getAppKey()));
                                            }
                                        }
                                    } else {
                                        LogUtils.logInfo("CheckMultipleVersionTask", "icon get fail !!!");
                                        Bitmap bitmap = BitmapCache.getInstance(context).get(ApkStorage.toPngName(appInfo.getAppKey()));
                                        if (bitmap != null) {
                                            appInfo.setIcon(new BitmapDrawable(context.getResources(), bitmap));
                                        } else {
                                            LogUtils.logInfo("CheckMultipleVersionTask", "icon cache get fail !!!");
                                        }
                                    }
                                    // state takes the server's "version" as an int. A non-numeric
                                    // value leaves state unchanged.
                                    if (!TextUtils.isEmpty(info.getVersionName())) {
                                        try {
                                            appInfo.setState(Integer.valueOf(jsonObject.optString("version")));
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // For example, installed version code 120 with state 121
                                    // counts as one pending update; an equal or lower state does
                                    // not.
                                    if(appInfo.getState() > appInfo.getVersionCode()){
                                        updateCount ++;
                                    }
                                    reportList.add(appInfo);
                                    info.setAppInfo(appInfo);
                                    upgrades.add(info);
                                } else if (version == 1) { //未安装且需要推送,此处appInfo为null
                                    updateCount ++;
                                    AppInfo newAppInfo = new AppInfo();
                                    newAppInfo.setAppKey(jsonObject.optString("key"));
                                    // The key stands in for the package name, and version code 0
                                    // marks the app as not installed.
                                    newAppInfo.setPackageName(jsonObject.optString("key"));
                                    newAppInfo.setVersionCode(0);
                                    newAppInfo.setState(jsonObject.optInt("version", 0));
                                    JSONArray langCtrys = jsonObject.optJSONArray("appName");
                                    String localizedName =  null;
                                    String defaultName = null;
                                    // Picks a label from the appName array. An exact match to the
                                    // full default locale (e.g. "zh_CN") wins and ends the loop; a
                                    // "default" region seen before that is kept as the fallback.
                                    // For example, [{default,"A"},{zh_CN,"B"}] gives "B" on zh_CN
                                    // and "A" on en_US.
                                    if (langCtrys != null && langCtrys.length() > 0) {
                                        String langCtry = Locale.getDefault().toString();
                                        LogUtils.logInfo("CheckMultipleVersionTask","langCtry is == "+(langCtrys));
                                        for(int j = 0; j < langCtrys.length(); j++){
                                            String locale = langCtrys.optJSONObject(j).optString("region");
                                            LogUtils.logInfo("CheckMultipleVersionTask","region langCtry is == "+(locale));
                                            if(langCtry.equals(locale)){
                                                localizedName = langCtrys.optJSONObject(j).optString("value");
                                                break;
                                            }else if ("default".equals(locale)) {
                                                defaultName = langCtrys.optJSONObject(j).optString("value");
                                            }
                                        }
                                        if(!TextUtils.isEmpty(localizedName)){
                                           defaultName = localizedName;
                                        }
                                    }
                                    // With no usable name, the app key becomes the label.
                                    if(TextUtils.isEmpty(defaultName)){
                                        defaultName = jsonObject.optString("key");
                                    }

                                    newAppInfo.setLabel(defaultName);
                                    reportList.add(newAppInfo);
                                    info.setAppInfo(newAppInfo);
                                    upgrades.add(info);
                                }
                            }
                        }
                    }
                    // Children are set even when none survived filtering, so listeners then get an
                    // upgradeInfo with an empty list.
                    upgradeInfo.setChildren(upgrades);
                    LogUtils.logInfo("CheckMultipleVersionTask", "reportList size ==" + reportList.size());
                    // The badge count is updated only when the array had entries.
                    com.bravimex.smartassist.features.upgrade.util.AppInfo.notifyLauncherCount(context,updateCount);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Every non-null listener gets the same result object, which is null on the failure paths
        // above.
        if (listeners != null && listeners.size() > 0) {
            for (UpdateListener listener : listeners) {
                if (listener != null) {
                    listener.onResult(upgradeInfo);
                }
            }
        }
        onFinished();
    }

    /**
     * Drops the installed-app map so that a later buildParams rebuilds it from a fresh scan.
     */
    @Override
    public void onFinished() {
        if (appInfoMap != null) {
            appInfoMap.clear();
            appInfoMap = null;
        }
    }
}
