/*
 * Static helper for the whole app, built around the application context that init() stores and
 * that getPackageName, the toasts, isDebugMode and isTablet later read. Permissions are checked
 * through ContextCompat and asked for through ActivityCompat, and checkAndRecord uses the value's
 * prefix to choose between a permission check and event logging. Flags and the privacy answer live
 * in the default SharedPreferences, while the debug switch lives in "log.pref". init() has to run
 * before any method that reads the stored context; only isDebugMode and isTablet test it for null,
 * and they answer false.
 */
package com.bravimex.smartassist.common.util;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.common.AppConstants;
import com.bravimex.smartassist.features.upgrade.util.AppInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * App-wide helper: static app context, permissions, window style, launch-source extras and
 * analytics events. There is no analytics backend, so events are only logged.
 */
public class AppHelper {
    private static final String TAG = "AppHelper";

    /**
     * The launch source travels under one extra; writers and readers name it differently, so every
     * name below carries the same key.
     */
    public static final String EXTRA_FROM = "extra_from";
    /**
     * Every alias holds the same string as EXTRA_FROM, so a value put under one is read under any
     * other, and two of them set on one Intent overwrite each other, with the last one kept.
     */
    public static final String EXTRA_EVENT = EXTRA_FROM;
    public static final String EXTRA_SOURCE = EXTRA_FROM;
    public static final String EXTRA_PUSH_TYPE = EXTRA_FROM;
    public static final String EXTRA_SHOW_TAB = EXTRA_FROM;
    public static final String EXTRA_FINISH_SOURCE = EXTRA_FROM;
    public static final String KEY_SOURCE = EXTRA_FROM;

    public static final String STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Equal to the storage write permission name, so hasFlag(context, FLAG_KEY) takes the
     * permission branch of checkAndRecord and may prompt from an activity.
     */
    public static final String FLAG_KEY = STORAGE_PERMISSION;
    public static final String REQUIRED_PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] UPGRADE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    /** The privacy agreement's own preference key (PrivacyAgreement). */
    public static final String KEY_PRIVACY_ACCEPTED = "sharepreference_agreement_state";

    /**
     * Holding the application context instead of an activity keeps no screen alive after it
     * closes.
     */
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static Context getAppContext() {
        return sContext;
    }

    public static String getPackageName() {
        // Throws a NullPointerException before init(); getCleanPackage, getCorePackageName and
        // getSkinPackage all return this same name.
        return sContext.getPackageName();
    }

    public static String getCleanPackage() {
        return getPackageName();
    }

    public static String getCorePackageName() {
        return getPackageName();
    }

    public static String getSkinPackage() {
        return getPackageName();
    }

    public static String getVersionName(Context context) {
        return AppInfo.getVersionName(context);
    }

    public static String getDefaultHomePackage(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // Resolves MAIN/HOME among default-category matches; gives null when nothing resolves or
        // the match has no activityInfo.
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return (info == null || info.activityInfo == null) ? null : info.activityInfo.packageName;
    }

    /** Debug only when the log switch (LogProvider's setDebug) is stored on. */
    public static boolean isDebugMode() {
        // Reads "log_switch" from the private "log.pref" file; before init(), or when the key was
        // never stored, the answer is false.
        return sContext != null && sContext.getSharedPreferences("log.pref", Context.MODE_PRIVATE).getBoolean("log_switch", false);
    }

    public static void enableComponents(String[] components, Context context) {
        setComponentsState(components, context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public static void disableComponents(String[] components, Context context) {
        setComponentsState(components, context, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    private static void setComponentsState(String[] components, Context context, int state) {
        PackageManager pm = context.getPackageManager();
        for (String name : components) {
            // Each name is resolved as a class inside this app's own package through
            // ComponentName(context, name); DONT_KILL_APP keeps this process alive while its
            // components are switched on or off.
            pm.setComponentEnabledSetting(new ComponentName(context, name), state, PackageManager.DONT_KILL_APP);
        }
    }

    // ---- permissions ----

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkPermission(Context context, String permission) {
        return hasPermission(context, permission);
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        // Returns at the first permission not granted; an empty array gives true.
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** Requests only the permissions not granted yet. */
    public static void checkPermissions(Activity activity, String[] permissions, int requestCode) {
        // Only missing permissions are asked for, e.g. with storage read granted and write
        // missing, only write is requested. When everything is granted, no request is made and no
        // onRequestPermissionsResult follows.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        }
    }

    /** The permissions whose refusal closes the screen that asked for them. */
    public static Collection<String> getRequiredPermissions() {
        // A new list is built on each call, so callers may change it; the storage pair comes
        // first, then the guard set in its declared order.
        List<String> all = new ArrayList<>(Arrays.asList(STORAGE_PERMISSIONS));
        all.addAll(Arrays.asList(AppConstants.GUARD_PERMISSIONS));
        return all;
    }

    /**
     * A permission is checked (and, from an activity, requested when missing; the answer comes in
     * onRequestPermissionsResult); any other value is an event id and is recorded.
     */
    public static boolean checkAndRecord(Context context, String value) {
        if (value == null) {
            return false;
        }
        // The "android.permission." prefix alone chooses the branch: e.g.
        // "android.permission.READ_SMS" is checked against the grant, while a value such as
        // "home_open" is logged as an event and answers true.
        if (value.startsWith("android.permission.")) {
            if (hasPermission(context, value)) {
                return true;
            }
            if (context instanceof Activity) {
                // The request code is always 0, so every request made here reaches
                // onRequestPermissionsResult as 0; from a context that is not an activity, a
                // missing permission returns false with no prompt.
                requestPermissions((Activity) context, new String[]{value}, 0);
            }
            return false;
        }
        recordEvent(context, value);
        return true;
    }

    public static boolean hasFlag(Context context, String key) {
        // Goes through checkAndRecord, so a key naming a permission is checked, and any other key
        // is logged and answers true.
        return checkAndRecord(context, key);
    }

    public static void setFlag(Context context, String key, int value) {
        saveInt(context, key, value);
    }

    public static void saveInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static boolean hasUsageAccess(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Usage access is an app-op rather than a runtime permission, so checkSelfPermission
        // cannot report it; only MODE_ALLOWED counts, so MODE_DEFAULT and MODE_IGNORED read as no
        // access.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean isPrivacyAccepted(Context context, String key) {
        // An absent key reads false. setPrivacyAccepted writes only KEY_PRIVACY_ACCEPTED, so a
        // caller sees that answer here only by passing the same key.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static void setPrivacyAccepted(Context context, boolean accepted) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(KEY_PRIVACY_ACCEPTED, accepted).apply();
    }

    public static void setPermissionPromptEnabled(Activity activity, boolean enabled) {
        LogUtil.logDebug(TAG, "setPermissionPromptEnabled: " + enabled);
    }

    // ---- modes ----

    public static boolean isTablet() {
        // The masked size rises with the screen, so LARGE and XLARGE give true and small or normal
        // screens give false; isCompact, isLargeScreen and the three toolbar-title checks below
        // return this same answer.
        return sContext != null && (sContext.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isCompact() {
        return isTablet();
    }

    public static boolean isLargeScreen() {
        return isTablet();
    }

    public static boolean useCustomToolbarTitle() {
        return isTablet();
    }

    public static boolean isCustomTitleNeeded() {
        return isTablet();
    }

    public static boolean useEmptyToolbarTitle() {
        return isTablet();
    }

    public static boolean isCleanEnabled(Context context) {
        return true;
    }

    public static boolean isUninstallPackageSupported() {
        return true;
    }

    public static boolean shouldReverseState() {
        return false;
    }

    public static boolean shouldUseCachedApps() {
        return false;
    }

    public static boolean isLightColorMode() {
        return false;
    }

    public static boolean isCustomPermissionMode() {
        return false;
    }

    public static boolean useDefaultPermissions() {
        return false;
    }

    // ---- window style ----

    public static void applyWindowStyle(Activity activity, boolean enabled) {
        if (enabled) {
            // The flag makes the window paint the status and navigation bar backgrounds in its own
            // bar colours; clearing it gives that drawing back to the system.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    public static void setStatusBarEnabled(Activity activity, boolean enabled) {
        applyWindowStyle(activity, enabled);
    }

    public static void setLightStatusBar(Activity activity, boolean light) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, so older releases skip the call;
        // only that bit changes, and the decor view's other visibility flags stay as they were.
        // applySystemBarStyle and setStatusBarMode both end here.
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static void applySystemBarStyle(Activity activity, boolean light) {
        setLightStatusBar(activity, light);
    }

    public static void setStatusBarMode(Activity activity, boolean light) {
        setLightStatusBar(activity, light);
    }

    // ---- toasts ----

    public static void showToast(String text) {
        // Uses the stored application context, so no activity is needed, but the call must come
        // after init() and from a thread with a Looper, usually the main thread.
        Toast.makeText(sContext, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId) {
        Toast.makeText(sContext, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showText(String text) {
        showToast(text);
    }

    // ---- analytics (no backend: logged only) ----

    public static void recordEvent(String event) {
        // Each helper in this group writes one debug line through LogUtil, prefixed with its own
        // method name, e.g. trackEvent("share") logs "trackEvent: share".
        LogUtil.logDebug(TAG, "recordEvent: " + event);
    }

    public static void recordEvent(Context context, String event) {
        LogUtil.logDebug(TAG, "recordEvent: " + event);
    }

    public static void onEvent(String event) {
        LogUtil.logDebug(TAG, "onEvent: " + event);
    }

    public static void onEvent(Context context, String event) {
        LogUtil.logDebug(TAG, "onEvent: " + event);
    }

    public static void reportEvent(String event) {
        LogUtil.logDebug(TAG, "reportEvent: " + event);
    }

    public static void reportEvent(Context context, String event) {
        LogUtil.logDebug(TAG, "reportEvent: " + event);
    }

    public static void logEvent(String event) {
        LogUtil.logDebug(TAG, "logEvent: " + event);
    }

    public static void trackEvent(String event) {
        LogUtil.logDebug(TAG, "trackEvent: " + event);
    }

    public static void trackEvent(Context context, String event) {
        LogUtil.logDebug(TAG, "trackEvent: " + event);
    }

    public static void recordFeature(String feature) {
        LogUtil.logDebug(TAG, "recordFeature: " + feature);
    }

    public static void reportFeature(String feature) {
        LogUtil.logDebug(TAG, "reportFeature: " + feature);
    }

    public static void increaseCount(Context context, String event) {
        LogUtil.logDebug(TAG, "increaseCount: " + event);
    }

    public static void recordCount(Context context, String event) {
        LogUtil.logDebug(TAG, "recordCount: " + event);
    }

    public static void initStatistics(Activity activity, boolean enabled) {
        // getLocalClassName drops this app's package prefix, so an activity in a ui subpackage
        // logs as "ui." plus its class name; the activity helpers down to setShownFlag log the
        // same way.
        LogUtil.logDebug(TAG, "initStatistics: " + activity.getLocalClassName());
    }

    public static void initialize(Activity activity, boolean enabled) {
        LogUtil.logDebug(TAG, "initialize: " + activity.getLocalClassName());
    }

    public static void initialize(Activity activity, String source) {
        LogUtil.logDebug(TAG, "initialize: " + activity.getLocalClassName() + " from " + source);
    }

    public static void setupActivity(Activity activity, boolean enabled) {
        LogUtil.logDebug(TAG, "setupActivity: " + activity.getLocalClassName());
    }

    public static void markEntry(Activity activity, boolean entered) {
        LogUtil.logDebug(TAG, "markEntry: " + activity.getLocalClassName());
    }

    public static void attachActivity(Activity activity, boolean attached) {
        LogUtil.logDebug(TAG, "attachActivity: " + activity.getLocalClassName());
    }

    public static void setActivityActive(Activity activity, boolean active) {
        LogUtil.logDebug(TAG, "setActivityActive: " + activity.getLocalClassName());
    }

    public static void setActivityFlag(Activity activity, boolean flag) {
        LogUtil.logDebug(TAG, "setActivityFlag: " + activity.getLocalClassName());
    }

    public static void setShownFlag(Activity activity, boolean shown) {
        LogUtil.logDebug(TAG, "setShownFlag: " + activity.getLocalClassName());
    }

    public static void setSource(Activity activity, String source) {
        // Only the source string is logged; unlike the activity helpers above, the activity's
        // class name does not appear.
        LogUtil.logDebug(TAG, "setSource: " + source);
    }

    public static void setChannel(String channel) {
        LogUtil.logDebug(TAG, "setChannel: " + channel);
    }

    public static void refresh(Context context) {
        LogUtil.logDebug(TAG, "refresh");
    }
}
