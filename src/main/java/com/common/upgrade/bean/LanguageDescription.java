package com.common.upgrade.bean;

/**
 * A text of the upgrade offer in one language ("zh_CN", "zh", "default", ...).
 */
public class LanguageDescription {
    private final String language;
    private final String description;

    public LanguageDescription(String language, String description) {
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
