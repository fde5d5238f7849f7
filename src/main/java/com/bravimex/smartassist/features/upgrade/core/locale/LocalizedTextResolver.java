/*
 * Picks one display string from a map of values keyed by locale tag, through a single shared
 * instance that is created on first use.
 */
package com.bravimex.smartassist.features.upgrade.core.locale;

import com.bravimex.smartassist.features.upgrade.util.StringUtils;

import java.util.Locale;
import java.util.Map;

public class LocalizedTextResolver {

    /**
     * The holder class is loaded only when getInstance first reads it, so the instance is created
     * lazily.
     */
    private static class LocalizedTextResolverHolder {
        static final LocalizedTextResolver instance = new LocalizedTextResolver();
    }

    public static LocalizedTextResolver getInstance() {
        return LocalizedTextResolverHolder.instance;
    }

    LocalizedTextResolver() {}

    /**
     * Tries the full default locale tag (e.g. "en_US"), then its language alone ("en"), then the
     * "default" key, skipping empty values. A null or empty map returns null, as does a miss on
     * all three keys.
     */
    public String getLocalizedText(Map<String, String> localizedValues) {
        if (localizedValues == null || localizedValues.size() < 1) {
            return null;
        }
        if (!StringUtils.isEmpty(localizedValues.get(Locale.getDefault().toString()))) {
            return localizedValues.get(Locale.getDefault().toString());
        }
        if (!StringUtils.isEmpty(localizedValues.get(Locale.getDefault().getLanguage()))) {
            return localizedValues.get(Locale.getDefault().getLanguage());
        }
        return localizedValues.get("default");
    }
}
