package com.common.upgrade.bean;

/**
 * The version name shown in one language ("zh_CN", "zh", "default", ...).
 */
public class VersionDescription {
    private final String language;
    private final String description;

    public VersionDescription(String language, String description) {
        this.language = language;
        this.description = description;
    }

    public String getLanguage() {
        return language;
    }

    public String getDescription() {
        return description;
    }
}
