/*
 * Stores the user's privacy acceptance in default shared preferences, starts app-wide services
 * once it is given, and opens or locates the privacy clause. The static tmsInitialized flag
 * records whether the last TMSDKContext.init call succeeded: OpenScreenActivity resets it, and
 * initAppServices sets it.
 */
package com.bravimex.smartassist.features.main.privacyclause;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.upgrade.init.UpgradeInitializer;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import tmsdk.common.ITMSApplicaionConfig;
import tmsdk.common.TMSDKContext;

public class PrivacyAgreement {
    /**
     * Process-wide and unsynchronized; initIfAccepted reads it to avoid repeating initialization.
     */
    public static boolean tmsInitialized = false;

    public static boolean isAgreementAccepted(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so a fresh install counts as not accepted.
        return sp.getBoolean("sharepreference_agreement_state", false);
    }

    /**
     * Returns true only when the agreement is accepted and the SDK init has succeeded,
     * initializing on demand if needed. Example: accepted, flag false, and init returns false
     * gives false, and the next call tries again.
     */
    public static boolean initIfAccepted(Context context) {
        boolean accepted = isAgreementAccepted(context);
        if (accepted && !tmsInitialized) {
            initAppServices(context);
        }

        return accepted && tmsInitialized;
    }

    public static void setAgreementAccepted(Context context, boolean accept) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("sharepreference_agreement_state", accept);
        // apply() writes to disk asynchronously, but the in-memory value is visible to
        // isAgreementAccepted at once.
        editor.apply();
    }

    public static void initAppServices(Context context) {
        // Switches to the application context; the cast to Application below relies on this.
        context = context.getApplicationContext();
        initTmsSdk(context);
        // Firebase is initialized only when AppHelper.isDebugMode() returns false.
        if (!AppHelper.isDebugMode()) {
            FirebaseApp.initializeApp(context);
        }
        UpgradeInitializer.initialize((Application) context);
    }

    private static void initTmsSdk(Context context) {
        TMSDKContext.setTMSDKLogEnable(false);
        ITMSApplicaionConfig config = new ITMSApplicaionConfig() {
            @Override
            public HashMap<String, String> config(Map<String, String> map) {
                // Returns an unchanged copy of the map it receives.
                return new HashMap<String, String>(map);
            }
        };
        // The init result is stored, so a failed init leaves the flag false.
        tmsInitialized = TMSDKContext.init(context, null, config);
    }

    public static void openPrivacyClause(Context context) {
        context.startActivity(new Intent(context, PrivacyClauseActivity.class));
    }

    public static String getPrivacyUrl() {
        String language = Locale.getDefault().getLanguage();
        String result;
        // Only the language code zh selects the Chinese page; every other locale gets the English
        // one.
        if ("zh".equals(language)) {
            result = "https://privacy.example/privacy/html/privacy_zh_CN.html";
        } else {
            result = "https://privacy.example/privacy/html/privacy_en_US.html";
        }
        return result;
    }

}
