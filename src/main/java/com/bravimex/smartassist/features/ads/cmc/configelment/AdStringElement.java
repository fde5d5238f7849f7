/*
 * Holds one string config value with its fromVersion number, filled in from a JSON object. One
 * factory reads "value", and the other lets getValueKey switch to "grayValue".
 */
package com.bravimex.smartassist.features.ads.cmc.configelment;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdStringElement extends AdBaseElement {

    protected String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Read string value from JsonObject with "fromVersion" & "value" tag
     * @param jsonObject
     * @return
     */
    public static AdStringElement fromJson(JSONObject jsonObject) {
        AdStringElement element = null;
        try {
            // Never null on return. On a JSONException, value stays null, and versionNo stays 0 if
            // "fromVersion" failed.
            element = new AdStringElement();
            element.setVersionNo(jsonObject.getInt(VERSION_TAG));
            // Skipped when the version read throws, so value can be null even though the key
            // exists.
            element.setValue(jsonObject.getString(VALUE_TAG));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return element;
    }

    /**
     * Read string value from JsonObject with "fromVersion" & "value" (or "grayValue") tag
     * @param jsonObject, isUseGrayValue
     * @return
     */
    public static AdStringElement fromJson(JSONObject jsonObject, boolean isUseGrayValue) {
        AdStringElement element = null;
        try {
            element = new AdStringElement();
            element.setVersionNo(jsonObject.getInt(VERSION_TAG));
            // The key is resolved per object, so entries without "grayValue" use "value" even in
            // gray mode.
            element.setValue(jsonObject.getString(getValueKey(jsonObject, isUseGrayValue)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return element;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("StringElement");
        // A null value prints as "Value:null".
        str.append(", Value:" + value);
        str.append(", VersionNo:" + versionNo);
        return str.toString();
    }

}
