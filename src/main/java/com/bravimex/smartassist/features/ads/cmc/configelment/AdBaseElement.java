/*
 * Base for typed ad-config entries read from JSON: it holds the "fromVersion" number and chooses
 * whether the value is read from "value" or "grayValue".
 */
package com.bravimex.smartassist.features.ads.cmc.configelment;

import org.json.JSONObject;

public abstract class AdBaseElement {
    protected static final String VALUE_TAG = "value";
    protected static final String GRAY_VALUE_TAG = "grayValue";
    protected static final String VERSION_TAG = "fromVersion";

    protected int versionNo;

    public int getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(int versionNo) {
        this.versionNo = versionNo;
    }

    /**
     * Falls back to "value" when gray is requested but absent; for example, {"value":1} with
     * isUseGrayValue true reads "value".
     */
    protected static String getValueKey(JSONObject jsonObject, boolean isUseGrayValue) {
        if (isUseGrayValue && jsonObject.has(GRAY_VALUE_TAG)){
            return GRAY_VALUE_TAG;
        }
        return VALUE_TAG;
    }

}
