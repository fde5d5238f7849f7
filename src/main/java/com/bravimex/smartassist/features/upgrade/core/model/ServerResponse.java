package com.bravimex.smartassist.features.upgrade.core.model;

import java.util.List;

/**
 * Answer of /jwt/apk: result code ("0" = ok), message and the list of app keys.
 */
public class ServerResponse {
    private String code;
    private String message;
    private List<String> items;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }
}
