/*
 * Answers whether upgrades are blocked; isBlocked returns false for every context.
 */
package com.bravimex.smartassist.features.upgrade.policy;

import android.content.Context;

public class UpgradeBlocker {

    public static boolean isBlocked(Context context) {
        return false;
    }
}
