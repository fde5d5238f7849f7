/*
 * Looks up the device's country in two requests. A GET to mUrl returns JSON whose "ip2localUrl"
 * names a lookup service, and that URL, stripped of its query, is then POSTed. parseContent
 * returns the upper-cased "data.country_id" when the reply's "code" is 0, and null otherwise, and
 * the base class hands that to the listener.
 */
package com.bravimex.smartassist.features.ads.cmc.configtask;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationRequestTask extends NetWorkRequestTask {

    private static final String IP2LOCAL_URL_TAG = "ip2localUrl";

    public LocationRequestTask(String url, NWRequestListener listener) {
        super(url, listener);
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Uses the default GET and no uuid.
        String content = doPost(mUrl);

        String locationUrl = parseUrlFromContent(content);
        if (locationUrl != null) {
            // The POST flag is set, but the uuid is null, so doPost sends no body parameter.
            content = doPost(trimUrlWithoutParameter(locationUrl), null, true);
            return parseContent(content);
        }
        // The listener receives null when the first reply lacks "ip2localUrl" or is not JSON.
        return null;
    }

    private String parseUrlFromContent(String content) {
        String locationUrl = null;
        try {
            JSONObject jsonObj = new JSONObject(content);
            // A missing key throws, so locationUrl stays null and the second request is skipped.
            locationUrl = jsonObj.getString(IP2LOCAL_URL_TAG);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return locationUrl;
    }

    @Override
    protected String parseContent(String content) {
        String regionStr = null;
        try {
            JSONObject jsonObj = new JSONObject(content);
            int code = jsonObj.getInt("code");
            // Any non-zero code gives null.
            if (code == 0) {
                regionStr = jsonObj.getJSONObject("data").getString("country_id");
                // English locale so that, for example, "in" becomes "IN" on every device.
                regionStr = regionStr.toUpperCase(Locale.ENGLISH);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return regionStr;
    }

    /**
     * Drops everything from the first "?", so ".../lookup?ip=1" becomes ".../lookup"; a URL
     * without "?" is returned as it is.
     */
    private static String trimUrlWithoutParameter(String url) {
        String trimedUrl = url;
        int firstMarkIndex = url.indexOf("?");
        if (firstMarkIndex != -1) {
            trimedUrl = url.substring(0, firstMarkIndex);
        }
        return trimedUrl;
    }
}
