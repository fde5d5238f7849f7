/*
 * Reports whether the default locale lays text out right to left and, in that case, swaps indices
 * 0 and 1 so a two-item order reads mirrored.
 */
package com.bravimex.smartassist.features.interception.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * RTL support helpers
 */
public class RtlUtil {

    public static boolean isRtl() {
        // 1 == View.LAYOUT_DIRECTION_RTL
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 1;
    }

    /**
     * In RTL, mirrorIndex(0) is 1, mirrorIndex(1) is 0 and mirrorIndex(2) stays 2; in LTR every
     * index returns unchanged.
     */
    public static int mirrorIndex(int index) {
        if (isRtl()) {
            switch (index) {
                case 0:
                    return 1;
                case 1:
                    return 0;
                default:
                    return index;
            }
        }
        return index;
    }

}
