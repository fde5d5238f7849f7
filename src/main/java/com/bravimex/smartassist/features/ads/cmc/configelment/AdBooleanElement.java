/*
 * Holds one boolean config value with its fromVersion number, built from a JSON object by the
 * fromJson factories. One factory always reads "value", and the other may read "grayValue"
 * instead.
 */
package com.bravimex.smartassist.features.ads.cmc.configelment;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdBooleanElement extends AdBaseElement {

    protected boolean value;

    /**
     * Same field as getValue; the two accessors are interchangeable.
     */
    public boolean isValue() {
        return value;
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    /**
     * Read boolean value from JsonObject with "fromVersion" & "value" tag
     * @param jsonObject
     * @return
     */
    public static AdBooleanElement fromJson(JSONObject jsonObject) {
        AdBooleanElement element = null;
        try {
            // Created before any key is read, so the result is never null. A missing or mistyped
            // key leaves the defaults: versionNo 0 and value false.
            element = new AdBooleanElement();
            element.setVersionNo(jsonObject.getInt(VERSION_TAG));
            // If "fromVersion" throws, this line is skipped and value stays false even when
            // "value" is present.
            element.setValue(jsonObject.getBoolean(VALUE_TAG));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return element;
    }

    /**
     * Read boolean value from JsonObject with "fromVersion" & "value" (or "grayValue") tag
     * @param jsonObject, isUseGrayValue
     * @return
     */
    public static AdBooleanElement fromJson(JSONObject jsonObject, boolean isUseGrayValue) {
        AdBooleanElement element = null;
        try {
            element = new AdBooleanElement();
            element.setVersionNo(jsonObject.getInt(VERSION_TAG));
            // Gray selection goes through getValueKey, so a missing "grayValue" silently uses
            // "value".
            element.setValue(jsonObject.getBoolean(getValueKey(jsonObject, isUseGrayValue)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return element;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("BooleanElement");
        // Example output: "BooleanElement, Value:true, VersionNo:3".
        str.append(", Value:" + value);
        str.append(", VersionNo:" + versionNo);
        return str.toString();
    }

}
