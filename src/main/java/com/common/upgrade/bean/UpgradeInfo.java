/*
 * Wraps the parsed JSON answer of an upgrade check and reads each field only when asked. String
 * fields come back null when absent or JSON null, and the flag is false when absent. The two
 * description arrays are turned into fresh lists of language and text pairs, which are empty when
 * the array is missing.
 */
package com.common.upgrade.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The upgrade server's answer to a check.
 */
public class UpgradeInfo {
    private final JSONObject json;

    public UpgradeInfo(JSONObject json) {
        this.json = json;
    }

    private String text(String name) {
        // isNull is true for a missing key and for JSON null, so both give null rather than a
        // string.
        return json.isNull(name) ? null : json.optString(name);
    }

    public String getErrorMessage() {
        return text("errorMessage");
    }

    public String getHaveNewVersion() {
        return text("haveNewVersion");
    }

    public String getNeedUpdate() {
        return text("needUpdate");
    }

    /** "0" optional, "1" forced */
    public String getUpgradeType() {
        return text("upgradeType");
    }

    public String getVersion() {
        return text("version");
    }

    public String getId() {
        return text("id");
    }

    public String getUrl() {
        return text("url");
    }

    public String getMarketUrl() {
        return text("marketUrl");
    }

    public boolean isGooglePlay() {
        // A missing value reads as false.
        return json.optBoolean("googlePlay");
    }

    public List<LanguageDescription> getLanguageDescriptions() {
        List<LanguageDescription> list = new ArrayList<LanguageDescription>();
        JSONArray array = json.optJSONArray("languageDescriptions");
        // The null check sits in the loop condition, so a missing array ends the loop before the
        // first pass and the list stays empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // A missing language or description key in an item becomes an empty string through
            // optString.
            list.add(new LanguageDescription(item.optString("language"), item.optString("description")));
        }
        return list;
    }

    public List<VersionDescription> getVersionDescriptions() {
        List<VersionDescription> list = new ArrayList<VersionDescription>();
        JSONArray array = json.optJSONArray("versionDescriptions");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Parsed the same way as the language list, but each item becomes a
            // VersionDescription.
            list.add(new VersionDescription(item.optString("language"), item.optString("description")));
        }
        return list;
    }
}
