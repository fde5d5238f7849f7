/*
 * Holds one double config value with its fromVersion number, parsed by two fromJson factories.
 * They differ only in whether "grayValue" may replace "value".
 */
package com.bravimex.smartassist.features.ads.cmc.configelment;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdDoubleElement extends AdBaseElement {

    protected double value;

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    /**
     * Read double value from JsonObject with "fromVersion" & "value" tag
     * @param jsonObject
     * @return
     */
    public static AdDoubleElement fromJson(JSONObject jsonObject) {
        AdDoubleElement element = null;
        try {
            // Never null on return; a JSONException leaves value 0.0, and also leaves versionNo 0
            // if "fromVersion" was the key that failed.
            element = new AdDoubleElement();
            element.setVersionNo(jsonObject.getInt(VERSION_TAG));
            // The order matters: a bad "fromVersion" skips this read entirely.
            element.setValue(jsonObject.getDouble(VALUE_TAG));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return element;
    }

    /**
     * Read double value from JsonObject with "fromVersion" & "value" (or "grayValue") tag
     * @param jsonObject, isUseGrayValue
     * @return
     */
    public static AdDoubleElement fromJson(JSONObject jsonObject, boolean isUseGrayValue) {
        AdDoubleElement element = null;
        try {
            element = new AdDoubleElement();
            element.setVersionNo(jsonObject.getInt(VERSION_TAG));
            // The key comes from getValueKey; for example,
            // {"fromVersion":2,"value":1.5,"grayValue":0.5} with gray on yields 0.5.
            element.setValue(jsonObject.getDouble(getValueKey(jsonObject, isUseGrayValue)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return element;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("DoubleElement");
        // Example output: "DoubleElement, Value:1.5, VersionNo:2".
        str.append(", Value:" + value);
        str.append(", VersionNo:" + versionNo);
        return str.toString();
    }

}
