/*
 * Asks the server about a newer version of one app and turns the first entry of the JSON array
 * reply into an UpgradeInfo2. buildParams supplies the search key as an MD5 hex digest, the
 * version number, device details and an optional saved region. RequestTask then signs and posts
 * these and, in AMode, delivers the body to handleResponse on the main thread. When the entry's
 * recommend value is 1, handleResponse also fills the AppInfo given to the constructor. The
 * result, or null, goes to the single listener.
 */
package com.bravimex.smartassist.features.upgrade.core.net.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bravimex.smartassist.features.upgrade.policy.UpgradeBlocker;
import com.bravimex.smartassist.features.upgrade.core.codec.Md5Util;
import com.bravimex.smartassist.features.upgrade.core.config.AppInfo;
import com.bravimex.smartassist.features.upgrade.core.model.UpgradeInfo2;
import com.bravimex.smartassist.features.upgrade.core.net.UpdateMode;
import com.bravimex.smartassist.features.upgrade.core.request.search.AppVersionKey;
import com.bravimex.smartassist.features.upgrade.util.BrandUtils;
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

public class ApkVersionRequest extends RequestTask {
    /**
     * Key and version number to look up; if it is null, buildParams returns null.
     */
    private AppVersionKey searchInfo;
    /**
     * Caller-owned AppInfo that handleResponse writes into and attaches to the result, so the
     * caller sees the changes.
     */
    private AppInfo config;

    public ApkVersionRequest(AppVersionKey searchInfo, AppInfo config, Context context) {
        super(context);
        this.searchInfo = searchInfo;
        this.config = config;
    }

    @Override
    public ArrayList<BasicNameValuePair> buildParams() {
        // With a null list, RequestTask sends the post with no form body or signature headers,
        // unless this task is a CheckMultipleVersionTask.
        if (context == null || searchInfo == null) {
            return null;
        }
        ArrayList<BasicNameValuePair> list = new ArrayList<>();
        // A key that StringUtils treats as empty is passed through unchanged. Any other key is
        // sent as the MD5 hex of its bytes in the platform default charset.
        BasicNameValuePair key = new BasicNameValuePair("searchKey", StringUtils.isEmpty(searchInfo.getKey()) ?
                searchInfo.getKey() : Md5Util.toMd5Hex(searchInfo.getKey().getBytes()));
        BasicNameValuePair numStr = new BasicNameValuePair("numStr", String.valueOf(searchInfo.getCode()));
        try {
            // The uuid is stored URL-encoded, and RequestTask decodes it again before signing. If
            // encoding throws, the uuid is left out and the other parameters are still sent.
            list.add(new BasicNameValuePair("uuid",
                    URLEncoder.encode(UuidUtils.getOrCreateUuid(context), "UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Sends whether UpgradeBlocker reports this device as blocked, as "true" or "false".
        BasicNameValuePair debug = new BasicNameValuePair("debug",
                String.valueOf(UpgradeBlocker.isBlocked(context)));
        BasicNameValuePair vendor = new BasicNameValuePair("vendor", BrandUtils.getBrand());
        BasicNameValuePair model = new BasicNameValuePair("model", android.os.Build.MODEL);
        BasicNameValuePair cp = new BasicNameValuePair("clientVersion", "1002");
        BasicNameValuePair android = new BasicNameValuePair("androidVersion", Build.VERSION.RELEASE);
        list.add(key);
        list.add(numStr);
        list.add(debug);
        list.add(vendor);
        list.add(model);
        list.add(cp);
        list.add(android);
        // The saved region is added only when set, upper-cased with the English locale so the
        // device language cannot change the result; for example "de" becomes "DE".
        String region = getRegion();
        if (!StringUtils.isEmpty(region)) {
            list.add(new BasicNameValuePair("region", region.toUpperCase(Locale.ENGLISH)));
        }
        return list;
    }

    @Override
    public String getPath() {
        return "/jwt/apkversion";
    }

    /**
     * Runs on the main thread through RequestTask's handler. Only the first array element is read.
     * An empty body, a non-array body, an empty array or a non-object first element all leave info
     * null, and the listener still receives that null.
     */
    @Override
    public void handleResponse(String data) {
        UpgradeInfo2 info = null;
        if (!StringUtils.isEmpty(data)) {
            try {
                JSONArray ary = new JSONArray(data);
                if (ary != null && ary.length() > 0) {
                    JSONObject obj = ary.optJSONObject(0);
                    if (obj != null) {
                        info = new UpgradeInfo2();
                        JSONArray eAry = obj.optJSONArray("description");
                        if (eAry != null && eAry.length() > 0) {
                            // Maps each description entry's region to its value; when two entries
                            // share a region, the later one wins.
                            Map<String, String> extras = new HashMap<>();
                            for (int i = 0; i < eAry.length(); ++i) {
                                extras.put(eAry.optJSONObject(i).optString("region"), eAry.optJSONObject(i).optString("value"));
                            }
                            info.setExtras(extras);
                        }
                        // Each setter is fed from the key on its own line, not from a key with a
                        // matching name. Missing keys give empty strings, false or 0.
                        info.setDownloadUrl(obj.optString("mustUpdate"));
                        info.setAutoInstall(obj.optBoolean("result"));
                        info.setSize(obj.optLong("downloadFileSize"));
                        info.setForced(obj.optBoolean("needRestart"));
                        info.setDescription(obj.optString("md5"));
                        info.setMd5(obj.optString("url"));
                        info.setVersionName(obj.optString("version"));
                        info.setTitle(obj.optString("updateTime"));
                        info.setFilePath(obj.optString("iconUrl"));
                        // recommend serves both as the version code and, when it equals 1, as the
                        // signal to fill the AppInfo below.
                        int code = obj.optInt("recommend", 0);
                        info.setVersionCode(code);
                        JSONArray vnAry = obj.optJSONArray("versionName");
                        if (vnAry != null && vnAry.length() > 0) {
                            Map<String, String> params = new HashMap<>();
                            for (int i = 0; i < vnAry.length(); ++i) {
                                params.put(vnAry.optJSONObject(i).optString("region"), vnAry.optJSONObject(i).optString("value"));
                            }
                            info.setParams(params);
                        }
                        JSONArray picAry = obj.optJSONArray("picView");
                        if (picAry != null && picAry.length() > 0) {
                            List<String> tags = new ArrayList<>();
                            for (int i = 0; i < picAry.length(); ++i) {
                                tags.add(picAry.optJSONObject(i).optString("cloudpath"));
                            }
                            info.setTags(tags);
                        }
                        if (code == 1) {
                            // The app key and package name both come from "key", and the version
                            // code is reset to 0. The state takes the numeric "version", which is
                            // 0 when absent.
                            this.config.setAppKey(obj.optString("key"));
                            this.config.setPackageName(obj.optString("key"));
                            this.config.setVersionCode(0);
                            this.config.setState(obj.optInt("version", 0));
                            JSONArray jAry = obj.optJSONArray("appName");
                            String label = null;
                            if (jAry != null && jAry.length() > 0) {
                                // Locale.toString gives forms such as "en_US", so an appName
                                // region must match that exactly.
                                String deviceLocal = Locale.getDefault().toString();
                                String name = null;
                                String other = null;
                                // A locale match ends the loop at once, so a "default" entry after
                                // it is never read. Example for en_US: [{default,A},{en_US,B}]
                                // gives B. [{en_US,""},{default,A}] stops on the empty match
                                // before default, so label stays null and falls back to "key".
                                for (int i = 0; i < jAry.length(); ++i) {
                                    name = jAry.optJSONObject(i).optString("region");
                                    if (deviceLocal.equals(name)) {
                                        other = jAry.optJSONObject(i).optString("value");
                                        break;
                                    }
                                    if ("default".equals(name)) {
                                        label = jAry.optJSONObject(i).optString("value");
                                    }
                                }
                                if (!TextUtils.isEmpty(other)) {
                                    label = other;
                                }
                            }
                            if (TextUtils.isEmpty(label)) {
                                label = obj.optString("key");
                            }
                            this.config.setLabel(label);
                        }
                        // The AppInfo is attached even when recommend is not 1; in that case it
                        // keeps whatever the caller put in it.
                        info.setAppInfo(this.config);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Only the listener from setListener gets the result; listeners added through addListener
        // receive only status codes.
        if (listener != null) {
            listener.onResult(info);
        }
    }

    @Override
    public void onFinished() {

    }

    @Override
    public UpdateMode getMode() {
        // AMode makes RequestTask post both the body and any error codes to the main thread.
        return UpdateMode.AMode;
    }
}
