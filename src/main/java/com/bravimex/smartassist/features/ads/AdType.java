/*
 * Ad network formats; AdManager builds tasks only for AdMobNative and AdMobNativeAdvanced.
 */
package com.bravimex.smartassist.features.ads;

public enum AdType {
    None,
    FacebookNative,
    AdMobNative,
    RsHubNative,
    AdMobNativeAdvanced,
    DuNative,
    GdtNative,
    GdtOpenScreen
}
