/*
 * Turns menu array resources into lists of AdInfo entries for the main page and the drawer, and
 * drops entries whose target cannot run on this device. parseMenu walks an outer array of
 * item-array resources and passes each one to parseMenuItem. It then filters the results by event
 * id and may append generated per-app entries. The two comparators rank entries through
 * lookupOrder against fixed order tables. checkLanguageChanged and checkMenuDataChange2 compare
 * the current language and the install update time with values in the "menu_pref" preferences,
 * which tells callers when menu data must be refreshed.
 */
package com.bravimex.smartassist.features.main.menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.garbageclean.module.cleanup.AppInstallChecker;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 菜单信息解析类，主要用于将菜单资源转换成页面可用的菜单信息。
 */

public class MenuInfoParser {
    /**
     * One menu entry: resource ids for its id, title, description and icon, plus the target
     * package and class, on top of the state inherited from MenuRecord. Resource id fields stay 0
     * when the array leaves them out or when createPackageItem builds the entry.
     */
    public static class AdInfo extends MenuRecord {
        public int idResId = 0;
        public int titleResId = 0;
        public String packageName;
        public String className;
        public int descResId = 0;
        public int iconResId = 0;
        boolean enabled = false;

        public AdInfo() {
            // Entries start enabled because this call overwrites the field initializer's false, so
            // only an explicit setEnabled(false) disables one.
            setEnabled(true);
        }

        public int getIdResId() {
            return idResId;
        }

        public int getTitleResId() {
            return titleResId;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /**
     * Package and activity that parseMenu probes with isComponentInstalled before it keeps an
     * UPGRADE entry; if that activity does not resolve, the entry is dropped.
     */
    protected final String upgradeActivityName = "com.bravimex.upgrade.ui.AppListActivity";
    protected final String upgradePackageName = "com.bravimex.upgrade";
    // Sort order of the main menu items, unknown event ids go last
    private static Map<String, Integer> menuOrder = new HashMap<>();
    static {
        menuOrder.put("MEMORY_SPEED_UP", 1);
        menuOrder.put("CLEAN_UP_MANAGER", 2);
        menuOrder.put("ANTIVIRUS_MANAGER", 3);
        menuOrder.put("FREEZE_APP", 4);
        menuOrder.put("POWER_MANAGER", 5);
        menuOrder.put("UPGRADE", 6);
    }
    /**
     * Ranks drawer entries, section titles included, so each TITLE_ id sits just before the group
     * that follows it, e.g. TITLE_FREE_UP_SPACE at 11 precedes CLEAN_UP_MANAGER at 12; ids missing
     * here rank last, as in menuOrder.
     */
    private static Map<String, Integer> drawerMenuOrder = new HashMap<>();
    static {
        drawerMenuOrder.put("TITLE_PERFORMANCE_OPTIMIZE", 1);
        drawerMenuOrder.put("ONE_TAP_OPTIMIZE", 2);
        drawerMenuOrder.put("MEMORY_SPEED_UP", 3);
        drawerMenuOrder.put("ANTIVIRUS_MANAGER", 4);
        drawerMenuOrder.put("CELL_PHONE_COOLING", 5);
        drawerMenuOrder.put("TITLE_USEFUL_SHORTCUT", 6);
        drawerMenuOrder.put("DRAWER_FREEZE_APP", 7);
        drawerMenuOrder.put("DRAWER_POWER_MANAGER", 8);
        drawerMenuOrder.put("BLACK_LIST", 9);
        drawerMenuOrder.put("TITLE_FREE_UP_SPACE", 11);
        drawerMenuOrder.put("CLEAN_UP_MANAGER", 12);
        drawerMenuOrder.put("MOBILE_SLIM", 13);
        drawerMenuOrder.put("TITLE_MORE", 14);
        drawerMenuOrder.put("DRAWER_UPGRADE", 15);
        drawerMenuOrder.put("FEEDBACK", 17);
        drawerMenuOrder.put("SETTINGS", 18);
        drawerMenuOrder.put("ABOUT", 19);
    }

    /**
     * Orders main-page entries by rank difference; the subtraction cannot overflow because every
     * rank lies between 1 and 99. Example: MEMORY_SPEED_UP (1) against UPGRADE (6) gives -5, so
     * the speed-up entry comes first; two unknown ids both get 99 and compare as equal.
     */
    protected static final Comparator<AdInfo> mainMenuComparator = new Comparator<AdInfo>() {

        @Override
        public int compare(AdInfo menu1, AdInfo menu2) {
            return lookupOrder(menuOrder, menu1.getEventId())
                    - lookupOrder(menuOrder, menu2.getEventId());
        }
    };

    /**
     * Ids missing from the table map to 99, above every listed rank; a null event id does too,
     * since HashMap accepts a null key and finds nothing.
     */
    private static int lookupOrder(Map<String, Integer> order, String id) {
        Integer i = order.get(id);
        return i == null ? 99 : i.intValue();
    }

    /**
     * Same rank-difference ordering as mainMenuComparator, but it uses the drawer table.
     */
    protected static final Comparator<AdInfo> drawerMenuComparator = new Comparator<AdInfo>() {

        @Override
        public int compare(AdInfo menu1, AdInfo menu2) {
            return lookupOrder(drawerMenuOrder, menu1.getEventId())
                    - lookupOrder(drawerMenuOrder, menu2.getEventId());
        }
    };

    /**
     * Last language seen by checkLanguageChanged on this instance; it is null until the first
     * call, so that call always reports a change.
     */
    private String cachedLanguage = null;
    /**
     * The app's own package name, read once for the first parsed item and used whenever an item
     * leaves its package slot empty.
     */
    private String cachedPackageName = null;

    /**
     * Reads one item array with a fixed slot layout: 0 id resource, 1 title resource, 2 unread
     * flag, 3 package, 4 class, 5 start-for-result flag, 6 event id, 7 icon, 8 description. The
     * menu_null array is a placeholder and yields null without being read. The title slot must
     * name a string resource, because Resources.getString throws for a missing id.
     */
    protected AdInfo parseMenuItem(Context context, Resources resources, int resId) {
        AdInfo info = null;
        if (resId == R.array.menu_null) {
            info = null;
        } else {
            if (cachedPackageName == null) {
                cachedPackageName = context.getPackageName();
            }
            TypedArray a = resources.obtainTypedArray(resId);
            info = new AdInfo();
            info.idResId = a.getResourceId(0, 0);
            info.titleResId = a.getResourceId(1, 0);
            info.setDisplayUnread(a.getBoolean(2, false));
            info.packageName = a.getString(3);
            // An empty or missing package slot means the entry targets this app.
            if (TextUtils.isEmpty(info.packageName)) {
                info.packageName = cachedPackageName;
            }
            info.className = a.getString(4);
            // Only entries that name a class get a component name, stored in short form
            // (package/.Class when the class lives inside the package).
            if (!TextUtils.isEmpty(info.className)) {
                ComponentName name = new ComponentName(info.packageName, info.className);
                info.setComponentName(name.flattenToShortString());
            }
            info.setStartForResult(a.getBoolean(5, false));
            info.setEventId(a.getString(6));
            info.setLabel(resources.getString(info.titleResId));
            info.iconResId = a.getResourceId(7, 0);
            info.descResId = a.getResourceId(8, 0);
            // Recycled only after every slot and the label have been read.
            a.recycle();
        }
        return info;
    }

    /**
     * Builds the list in the order of the outer array and does not sort it, so callers apply a
     * comparator if they need ranked order. Outer slots with no resource id are skipped. menu_null
     * slots become null placeholders that callers must handle.
     */
    protected List<AdInfo> parseMenu(Context context, int arrayResId) {
        Resources resources = context.getResources();
        TypedArray a = resources.obtainTypedArray(arrayResId);
        int menuCount = a.length();
        AdInfo info = null;
        List<AdInfo> infos = new ArrayList<>();
        int resId;
        for (int i = 0; i < menuCount; i++) {
            resId = a.getResourceId(i, 0);
            if (resId == 0) {
                continue;
            }
            info = parseMenuItem(context, resources, resId);
            if (info == null) {
                infos.add(null);
                continue;
            }
            // The upgrade entry is kept only when its separate activity resolves on this device.
            if ("UPGRADE".equals(info.getEventId())
                    && !isComponentInstalled(context, upgradePackageName, upgradeActivityName)) {
                continue;
            }
            boolean isSpecailCleanAppExist = false;
            // A SPECIAL_CLEAN entry needs at least one of the checked apps; otherwise it is
            // dropped and none of the per-app entries below are added.
            if ("SPECIAL_CLEAN".equals(info.getEventId())) {
                isSpecailCleanAppExist = AppInstallChecker.isAnySocialAppInstalled(context);
                if (!isSpecailCleanAppExist) {
                    continue;
                } else {
                    LogUtil.logWarn("MenuInfoParser", "isSpecailCleanAppExist is ture!!");
                }
            }
            infos.add(info);
            // Each installed app gets its own generated entry directly after the SPECIAL_CLEAN
            // entry, in this fixed order, so the list can grow by up to eight entries here.
            if (isSpecailCleanAppExist) {
                if (AppInstallChecker.isFacebookInstalled(context)) {
                    LogUtil.logWarn("MenuInfoParser", "add PACKAGE_FACEBOOK");
                    infos.add(createPackageItem(context, "com.facebook.katana"));
                }
                if (AppInstallChecker.isWhatsAppInstalled(context)) {
                    LogUtil.logWarn("MenuInfoParser", "add PACKAGE_WHATS_APP");
                    infos.add(createPackageItem(context, "com.whatsapp"));
                }
                if (AppInstallChecker.isMessengerInstalled(context)) {
                    LogUtil.logWarn("MenuInfoParser", "add PACKAGE_MESSENGER");
                    infos.add(createPackageItem(context, "com.facebook.orca"));
                }
                if (AppInstallChecker.isInstagramInstalled(context)) {
                    LogUtil.logWarn("MenuInfoParser", "add PACKAGE_INSTAGRAM");
                    infos.add(createPackageItem(context, "com.instagram.android"));
                }
                if (AppInstallChecker.isSnapchatInstalled(context)) {
                    LogUtil.logWarn("MenuInfoParser", "add PACKAGE_SNAPCHAT");
                    infos.add(createPackageItem(context, "com.snapchat.android"));
                }
                if (AppInstallChecker.isTwitterInstalled(context)) {
                    LogUtil.logWarn("MenuInfoParser", "add PACKAGE_TWITTER");
                    infos.add(createPackageItem(context, "com.twitter.android"));
                }
                if (AppInstallChecker.isQqInstalled(context)) {
                    LogUtil.logWarn("MenuInfoParser", "add PACKAGE_QQ");
                    infos.add(createPackageItem(context, "com.tencent.mobileqq"));
                }
                if (AppInstallChecker.isWeChatInstalled(context)) {
                    LogUtil.logWarn("MenuInfoParser", "add PACKAGE_WECHAT");
                    infos.add(createPackageItem(context, "com.tencent.mm"));
                }
            }
        }
        // The outer array is recycled only after the loop has finished reading its ids.
        a.recycle();
        return infos;
    }

    /**
     * Builds a generated entry for one installed app. Only package, label and the shared event id
     * are set, so it has no component name and all resource ids stay 0.
     */
    private AdInfo createPackageItem(Context context, String packageName) {
        AdInfo info = new AdInfo();
        info.packageName = packageName;
        info.label = AppInstallChecker.getAppLabel(context, packageName);
        info.eventId = "SPECAIL_CLEAN_EVENT_ID";
        return info;
    }

    // context 一定非空
    protected boolean checkLanguageChanged(Context context) {
        // Returns true whenever the language differs from the one cached on this instance, which
        // includes the first call. Labels are resynced only when the language also differs from
        // the stored preference, so after a process restart in the same language the method
        // reports a change without resyncing.
        String curLanguage = context.getResources().getConfiguration().locale.getLanguage();
        boolean needSyncMenu = false;
        if (cachedLanguage == null || !cachedLanguage.equals(curLanguage)) {
            SharedPreferences pre =
                    context.getSharedPreferences("menu_pref", Context.MODE_PRIVATE);
            // A missing stored value (null) never equals the current language, so labels are
            // synced on first run and the new language is stored for later restarts.
            if (!curLanguage.equals(pre.getString("pre_language", null))) {
                MenuDatabaseHelper.syncLabels(context);
                SharedPreferences.Editor editor = pre.edit();
                editor.putString("pre_language", curLanguage);
                editor.apply();
            }
            // Cached after the preference check, so later calls in the same language return false
            // without touching preferences.
            cachedLanguage = curLanguage;
            needSyncMenu = true;
        }
        return needSyncMenu;
    }

    protected static boolean canResolveIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits results to activities that accept the default category; any
        // match counts as resolvable.
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Detects an install or update of the hardcoded package by comparing its lastUpdateTime with
     * the value under "pre_install_time", then stores the new value so the next call returns
     * false. On first run the stored default 0 differs from any real time, which gives true. If
     * the package is not found its time counts as 0, which reports a change only when a non-zero
     * time was stored.
     */
    public static boolean checkMenuDataChange2(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences("menu_pref", Context.MODE_PRIVATE);

        long preUpdateTime =
                preferences.getLong("pre_install_time", 0);
        PackageManager pm = context.getPackageManager();
        long lastUpdateTime = 0;
        try {
            lastUpdateTime = pm.getPackageInfo("com.bravimex.smartassist", 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logWarn("MenuInfoParser", "checkMenuDataChange(), not find core app");
        }

        if(preUpdateTime != lastUpdateTime){
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("pre_install_time", lastUpdateTime);
            editor.apply();
            LogUtil.logWarn("MenuInfoParser", "checkMenuDataChange(), preUpdateTime=" + preUpdateTime
                    + ", lastUpdateTime="+ lastUpdateTime);
            return  true;
        }
        return false;
    }

    public static long getPreInstallTime(Context context){
        SharedPreferences preferences =
                context.getSharedPreferences("menu_pref", Context.MODE_PRIVATE);
        // Returns the value checkMenuDataChange2 last stored, or 0 if it has never stored one.
        return preferences.getLong("pre_install_time", 0);
    }

    public static boolean isComponentInstalled(Context context, String pkgName, String className) {
        // A null package or class returns false without querying; otherwise an explicit
        // ACTION_VIEW intent probes whether that exact activity resolves.
        if (pkgName == null || className == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setComponent(new ComponentName(pkgName, className));
        return canResolveIntent(context, intent);
    }
}
