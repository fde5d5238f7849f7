/*
 * Holds one int config value with its fromVersion number, read from JSON by two factories. The
 * second factory can take "grayValue" in place of "value" when the caller asks for it and the key
 * exists.
 */
package com.bravimex.smartassist.features.ads.cmc.configelment;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdIntElement extends AdBaseElement {

    protected int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Read int value from JsonObject with "fromVersion" & "value" tag
     * @param jsonObject
     * @return
     */
    public static AdIntElement fromJson(JSONObject jsonObject) {
        AdIntElement element = null;
        try {
            // Allocated before parsing, so callers get a non-null element even on failure, with
            // fields left at 0 for whatever was not read.
            element = new AdIntElement();
            element.setVersionNo(jsonObject.getInt(VERSION_TAG));
            // Runs only after "fromVersion" parsed; a failure there leaves value at 0.
            element.setValue(jsonObject.getInt(VALUE_TAG));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return element;
    }

    /**
     * Read int value from JsonObject with "fromVersion" & "value" (or "grayValue") tag
     * @param jsonObject
     * @return
     */
    public static AdIntElement fromJson(JSONObject jsonObject, boolean isUseGrayValue) {
        AdIntElement element = null;
        try {
            element = new AdIntElement();
            element.setVersionNo(jsonObject.getInt(VERSION_TAG));
            // With isUseGrayValue false this behaves exactly like the one-argument factory.
            element.setValue(jsonObject.getInt(getValueKey(jsonObject, isUseGrayValue)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return element;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("IntElement");
        // Example output: "IntElement, Value:5, VersionNo:1".
        str.append(", Value:" + value);
        str.append(", VersionNo:" + versionNo);
        return str.toString();
    }

}
