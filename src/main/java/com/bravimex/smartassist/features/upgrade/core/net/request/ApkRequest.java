/*
 * Fetches a server response for this device synchronously. sendRequest runs the shared request
 * flow on the caller's thread. Because the mode is SMode, RequestTask stores the body through
 * handleResponse before run returns, and sendRequest then parses it into a ServerResponse, or
 * returns null when nothing usable came back.
 */
package com.bravimex.smartassist.features.upgrade.core.net.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bravimex.smartassist.features.upgrade.core.model.ServerResponse;
import com.bravimex.smartassist.features.upgrade.core.net.UpdateMode;
import com.bravimex.smartassist.features.upgrade.util.BrandUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApkRequest extends RequestTask {
    /**
     * Raw body of the last successful call; only handleResponse sets it and only sendRequest reads
     * it.
     */
    private String responseJson;

    public ApkRequest(Context context) {
        super(context);
    }

    @Override
    public String getPath() {
        return "/jwt/apk";
    }

    @Override
    public void handleResponse(String data) {
        responseJson = data;
    }

    @Override
    public void onFinished() {

    }

    /**
     * Blocks the calling thread for the whole exchange and skips startRequest's network and path
     * checks. Errors are not reported in SMode, so a missing body or malformed JSON simply yields
     * null.
     */
    public ServerResponse sendRequest() {
        run();
        ServerResponse info;
        if (!TextUtils.isEmpty(responseJson)) {
            try {
                JSONObject response = new JSONObject(responseJson);
                if (response != null) {
                    info = new ServerResponse();
                    info.setCode(response.optString("code"));
                    // The message comes from the "vendor" key. Items stay unset when "datas" is
                    // absent or empty.
                    info.setMessage(response.optString("vendor"));
                    JSONArray list = response.optJSONArray("datas");
                    if (list != null && list.length() > 0) {
                        List<String> datas = new ArrayList<>();
                        for (int i = 0; i < list.length(); ++i) {
                            // optString converts non-string entries, so a number 5 becomes "5".
                            datas.add(list.optString(i));
                        }
                        info.setItems(datas);
                    }
                    return info;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public ArrayList<BasicNameValuePair> buildParams() {
        ArrayList<BasicNameValuePair> list = new ArrayList<>();
        BasicNameValuePair brand = new BasicNameValuePair("vendor", BrandUtils.getBrand());
        BasicNameValuePair model = new BasicNameValuePair("model", android.os.Build.MODEL);
        BasicNameValuePair version = new BasicNameValuePair("androidVersion", Build.VERSION.RELEASE);
        list.add(brand);
        list.add(model);
        list.add(version);
        return list;
    }

    @Override
    public UpdateMode getMode() {
        // SMode makes RequestTask call handleResponse on the request thread instead of posting it
        // to the main thread, and sendRequest depends on that.
        return UpdateMode.SMode;
    }
}
