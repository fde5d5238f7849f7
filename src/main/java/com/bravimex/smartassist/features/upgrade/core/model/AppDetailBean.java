package com.bravimex.smartassist.features.upgrade.core.model;

import java.util.List;
import java.util.Map;

/**
 * Result of the app detail request: update time (title), localized version names (params),
 * localized descriptions (extras) and screenshot URLs (tags).
 */
public class AppDetailBean extends AppListBean {
    private String title;
    private Map<String, String> params;
    private Map<String, String> extras;
    private List<String> tags;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
