/*
 * Enumerates six named ad placements.
 */
package com.bravimex.smartassist.features.ads;

public enum AdPlacement {
    CLEAN_FINISH, HOME_PAGE, ONE_TAB, SUPER_POWER, OPEN_SCREEN, INTERSTITIAL
}
