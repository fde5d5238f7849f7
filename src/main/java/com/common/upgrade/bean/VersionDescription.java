package com.common.upgrade.bean;

/**
 * The version name shown in one language ("zh_CN", "zh", "default", ...).
 */
public class VersionDescription extends LanguageDescription {

    public VersionDescription(String language, String description) {
        super(language, description);
    }
}
