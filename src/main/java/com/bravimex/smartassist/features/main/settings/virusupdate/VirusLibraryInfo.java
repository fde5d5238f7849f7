package com.bravimex.smartassist.features.main.settings.virusupdate;

import android.content.Context;

import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.upgrade.util.NetworkUtils;

import tmsdk.common.module.update.VirusBase;

/**
 * The virus library's version, and whether it can be updated now.
 */
public class VirusLibraryInfo {

    public static String getVirusLibraryVersion() {
        return VirusBase.version(VirusBase.read(AppHelper.getContext()));
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
