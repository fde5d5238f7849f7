/*
 * Holds one long config value with its fromVersion number, taken from a JSON object. The two
 * factories read either "value" alone or, on request, "grayValue" when it is present.
 */
package com.bravimex.smartassist.features.ads.cmc.configelment;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdLongElement extends AdBaseElement {

    protected long value;

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    /**
     * Read long value from JsonObject with "fromVersion" & "value" tag
     * @param jsonObject
     * @return
     */
    public static AdLongElement fromJson(JSONObject jsonObject) {
        AdLongElement element = null;
        try {
            // The element exists before any read, so a parse error returns it with 0 left in
            // whichever fields were not set.
            element = new AdLongElement();
            element.setVersionNo(jsonObject.getInt(VERSION_TAG));
            // Reached only if "fromVersion" parsed; otherwise value stays 0.
            element.setValue(jsonObject.getLong(VALUE_TAG));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return element;
    }

    /**
     * Read long value from JsonObject with "fromVersion" & "value" (or "grayValue") tag
     * @param jsonObject, isUseGrayValue
     * @return
     */
    public static AdLongElement fromJson(JSONObject jsonObject, boolean isUseGrayValue) {
        AdLongElement element = null;
        try {
            element = new AdLongElement();
            element.setVersionNo(jsonObject.getInt(VERSION_TAG));
            // For example, {"fromVersion":4,"value":10,"grayValue":20} gives 20 with gray on and
            // 10 with it off.
            element.setValue(jsonObject.getLong(getValueKey(jsonObject, isUseGrayValue)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return element;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("LongElement");
        // Example output: "LongElement, Value:20, VersionNo:4".
        str.append(", Value:" + value);
        str.append(", VersionNo:" + versionNo);
        return str.toString();
    }

}
