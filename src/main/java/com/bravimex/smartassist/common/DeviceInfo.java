/*
 * Gives device identity values: the Android ID, the brand through BrandUtils, the model, and the
 * language and country of the default locale. Each value is read afresh on every call, with
 * nothing cached.
 */
package com.bravimex.smartassist.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.bravimex.smartassist.features.upgrade.util.BrandUtils;

import java.util.Locale;

public class DeviceInfo {

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getBrand() {
        return BrandUtils.getBrand();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getLanguage() {
        // Reads the default Locale at call time, so a change of system language shows on the next
        // call.
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
