/*
 * Mutable holder pairing a string key with an int code; they stay null and 0 until set.
 */
package com.bravimex.smartassist.features.upgrade.core.request.search;

public class AppVersionKey {

    private String key;
    private int code;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
