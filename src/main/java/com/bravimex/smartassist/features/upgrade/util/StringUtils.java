/*
 * Wraps Android's TextUtils, so null and empty strings both count as empty.
 */
package com.bravimex.smartassist.features.upgrade.util;

import android.text.TextUtils;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }
}
