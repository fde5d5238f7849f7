/*
 * Builds the app lists for the memory speed-up screens, leaving out white-listed apps, measures
 * the memory of running apps, kills background processes, reports device memory and keeps the
 * white lists in SharedPreferences. On first launch the constructor seeds the user white list from
 * a built-in default list. It then fixes the merged system-plus-user list in the whiteList field,
 * which getRunningApps, getCachedApps and getInstalledApps filter against. getRunningApps starts
 * one worker thread per process through loadMemoryInfo and polls the shared pendingCount and
 * finishedCount counters until the workers report back or a timeout passes. getTotalMemory and
 * getAvailableMemory both return kilobytes.
 */
package com.bravimex.smartassist.features.memoryspeedup.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;

import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.common.app.AppManager;
import com.bravimex.smartassist.common.app.AppUtils;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.common.util.DeviceInfo;
import com.bravimex.smartassist.common.util.PackageUtils;
import com.bravimex.smartassist.features.memoryspeedup.model.AppInfo;
import com.bravimex.smartassist.features.memoryspeedup.utils.androidprocess.RunningProcessFilter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * the control layer of memory speedup APP
 */
public class MemorySuAppManager {

    private ActivityManager activityManager;
    private PackageManager packageManager;
    private Context context;
    private static final String TAG = MemorySuAppManager.class.getSimpleName();
    private static final String MEMORY_SUSP_WHITE_LIST = "MemorySUSPWhiteList";
    private static final String USER_WHITE_LIST = "UserWhiteList";
    private static final String MEMORY_SUSP_DEFAULT_LIST = "MemorySUSPDefaultList";
    private static final String DEFAULT_WHITE_LIST = "DefaultWhiteList";
    /**
     * Union of the system and user white lists, assigned only in the constructor; later edits to
     * the stored user list are seen only by a new instance.
     */
    private Set<String> whiteList = null;
    /**
     * Number of memory reads started in the current getRunningApps call; only the calling thread
     * changes it.
     */
    private int pendingCount = 0;
    /**
     * Worker threads increment this under a lock on this instance; volatile lets the polling loop
     * in getRunningApps see their updates.
     */
    private volatile int finishedCount = 0;

    public MemorySuAppManager(Context context) {
        this.context = context;
        packageManager = context.getPackageManager();
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // isFirstInit stores false on its first call, so the seeding below runs once per app data.
        boolean isFirst = isFirstInit();
        logDebug("isFirstInit = " + isFirst);
        if(isFirst) {
            // apply updates the in-memory preferences at once, so getDefaultWhiteList on the next
            // line already sees the new set and the whole default list is copied into the user
            // list.
            initDefaultWhiteList();
            Set<String> defaultList = getDefaultWhiteList();
            saveUserWhiteList(defaultList);
        }
        whiteList = getMergedWhiteList();
    }

    /**
     * get the recently apps in background,
     * if any app can't get the exact memory,
     * Thread will wait 1 second to get.
     */
    public List<AppInfo> getRunningApps() {
        // Reset so counts left from an earlier call cannot end the wait loop below early.
        pendingCount = 0;
        finishedCount = 0;

        Set<String> installedPackages = RunningProcessFilter.getPackageNames(context, packageManager);
        List<AppInfo> infoList = new ArrayList<>();

        List<ActivityManager.RunningAppProcessInfo> processList;
        // From Android 5.1 on, the list is rebuilt from running services, so only apps with a
        // running service appear.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            processList = activityManager.getRunningAppProcesses();
        } else {
            processList = getRunningProcessesFromServices();
        }
        Map<String, AppInfo> infoMap = new HashMap<>();
        if (processList != null && !processList.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo process : processList) {
                int pid = process.pid;
                String packageName = process.processName;
                // Secondary processes such as com.example:remote are folded into their package,
                // com.example.
                if (packageName.contains(":")) {
                    packageName = packageName.substring(0, packageName.indexOf(":"));
                }
                try {
                    packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // Packages missing from RunningProcessFilter's set are skipped before the
                // white-list check.
                if (!installedPackages.contains(packageName)) {
                    continue;
                }
                try {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    if (containsPackage(whiteList, packageName)) {
                        LogUtil.logWarn(TAG, "getRunningApps-in white list:" + packageName + applicationInfo.loadLabel(packageManager));
                        continue;
                    }
                    AppInfo app;
                    // Several processes of one package share one AppInfo: the first sets icon,
                    // label and flags (its pid), and each process adds its own memory to the size.
                    if (infoMap.containsKey(packageName)) {
                        app = infoMap.get(packageName);
                    } else {
                        app = new AppInfo();
                        app.setIcon(applicationInfo.loadIcon(packageManager));
                        app.setLabel(applicationInfo.loadLabel(packageManager).toString());
                        app.setPackageName(packageName);
                        app.setFlags(pid);
                        infoList.add(app);
                    }
                    // Each started worker raises finishedCount by one when done, so the two
                    // counters match once every memory read has returned.
                    pendingCount++;
                    loadMemoryInfo(app, pid);
                    infoMap.put(packageName, app);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Polls every 50 ms for at most 20 rounds, about one second; an interrupted sleep does not
        // count as a round. After a timeout the list is used as it is, so sizes of slow processes
        // may be missing or partial.
        int loopCount = 0;
        while (pendingCount != finishedCount && loopCount < 20) {
            try {
                // wait for memory infos loaded
                Thread.sleep(50);
                loopCount++;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Largest total memory first; e.g. sizes of 80 MB, 200 MB and 5 MB come out as 200, 80, 5.
        Collections.sort(infoList, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo o1, AppInfo o2) {
                if (o1.getSize() > o2.getSize()) {
                    return -1;
                } else if (o1.getSize() < o2.getSize()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        removeHomeApp(infoList);
        return infoList;
    }

    /**
     * get the cached recently apps
     */
    public List<AppInfo> getCachedApps() {
        List<AppInfo> cacheList = new ArrayList<>();
        // Starts from AppManager's app map rather than from running processes, so no memory is
        // measured and no size is set here.
        HashMap<String, com.bravimex.smartassist.common.app.AppInfo> allApps = AppManager.getInstance().getAllApps();
        Set<String> installedPackages = RunningProcessFilter.getPackageNames(context, packageManager);

        if (allApps != null && !allApps.isEmpty()) {
            for (com.bravimex.smartassist.common.app.AppInfo app : allApps.values()) {
                String packageName = app.getPackageName();
                if (installedPackages.contains(packageName)
                        && !containsPackage(whiteList, packageName)
                        && !context.getPackageName().equals(packageName)) {
                    try {
                        ApplicationInfo ai = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                        AppInfo appInfo = new AppInfo();
                        appInfo.setIcon(ai.loadIcon(packageManager));
                        appInfo.setLabel(ai.loadLabel(packageManager).toString());
                        appInfo.setPackageName(packageName);
                        // A flag of -1 marks entries without a process id, unlike getRunningApps,
                        // which stores a pid.
                        appInfo.setFlags(-1);
                        cacheList.add(appInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        //sort in alphabetic order
        Collections.sort(cacheList, getNameComparator());
        return cacheList;
    }

    /**
     * Compares trimmed labels with a Collator for the default locale, so order follows the
     * language's rules rather than raw char codes; a null app or null label compares as equal to
     * everything.
     */
    public final static Comparator<AppInfo> getNameComparator() {
        final Collator collator = Collator.getInstance();
        return new Comparator<AppInfo>() {

            @Override
            public final int compare(AppInfo a, AppInfo b) {
                if (a == null || b == null || a.getLabel() == null || b.getLabel() == null) {
                    return 0;
                }
                return collator.compare(a.getLabel().trim(), b.getLabel().trim());
            }
        };
    }

    /**
     * remove home app and apps without memory size from list
     */
    private void removeHomeApp(List<AppInfo> infoList) {
        // A size of 0 or less means no worker added memory before the wait in getRunningApps
        // ended, or the reading itself was zero. A null home package matches nothing.
        String defaultHome = AppHelper.getDefaultHomePackage(context);
        if (infoList != null && !infoList.isEmpty()) {
            // Matches are collected first and removed afterwards, because removing inside the
            // for-each loop would throw ConcurrentModificationException.
            List<AppInfo> homeList = new ArrayList<>();
            for (AppInfo app : infoList) {
                boolean iszero = app.getSize() <= 0;
                boolean ishome = defaultHome != null && defaultHome.equals(app.getPackageName());
                if (iszero || ishome) {
                    homeList.add(app);
                }
            }
            if(homeList.size() > 0){
                infoList.removeAll(homeList);
            }
        }
    }

    /**
     * Builds RunningAppProcessInfo records from running services, one per distinct package and pid
     * pair. processName is set to the service's package name, so the colon split in getRunningApps
     * finds nothing to strip. Example: two services of one package in pid 123 give one record; a
     * third in pid 456 gives a second, and getRunningApps then sums the memory of both pids.
     */
    private List<ActivityManager.RunningAppProcessInfo> getRunningProcessesFromServices() {

        List<ActivityManager.RunningAppProcessInfo> outProcesses = new ArrayList<>();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServiceInfos
                = mActivityManager.getRunningServices(Integer.MAX_VALUE);
        Map<String, Set<Integer>> pkgPidMap = new HashMap<>();
        if (runningServiceInfos != null) {
            for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfos) {
                String pkgName = serviceInfo.process.split(":")[0];
                try {
                    ActivityManager.RunningAppProcessInfo outProcess =
                            new ActivityManager.RunningAppProcessInfo();
                    outProcess.pkgList = new String[]{pkgName};
                    outProcess.pid = serviceInfo.pid;
                    outProcess.processName = serviceInfo.service.getPackageName();
                    outProcess.uid = serviceInfo.uid;

                    if (pkgPidMap.containsKey(serviceInfo.service.getPackageName())) {
                        Set<Integer> pidSet = pkgPidMap.get(serviceInfo.service.getPackageName());
                        if (!pidSet.contains(outProcess.pid)) {
                            pidSet.add(outProcess.pid);
                            pkgPidMap.put(serviceInfo.service.getPackageName(), pidSet);
                            outProcesses.add(outProcess);
                        }
                    } else {
                        Set<Integer> pidSet = new HashSet<>();
                        pidSet.add(outProcess.pid);
                        pkgPidMap.put(serviceInfo.service.getPackageName(), pidSet);
                        outProcesses.add(outProcess);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return outProcesses;
    }


    /**
     * load memory info
     */
    private void loadMemoryInfo(final AppInfo appInfo, final int pid) {
        // One thread per process; the result reaches the caller only through appInfo and
        // finishedCount, which getRunningApps polls.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int[] pids = new int[1];
                pids[0] = pid;
                android.os.Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(pids);
                android.os.Debug.MemoryInfo memoryInfo = memoryInfoArray[0];
                // getTotalPss is in kilobytes, and multiplying by 1024L gives bytes as a long,
                // e.g. 51200 KB becomes 52,428,800 bytes.
                int memorySize = memoryInfo.getTotalPss();
                // Locked because processes of one package update the same AppInfo from different
                // threads, and without the lock one read-add-write could overwrite another's sum.
                synchronized (appInfo) {
                    appInfo.setSize(appInfo.getSize() + memorySize * 1024L);
                }
                // Every worker uses the same lock, so concurrent increments of the counter are not
                // lost. If anything above throws, this line is never reached and getRunningApps
                // waits out its timeout.
                synchronized (MemorySuAppManager.this) {
                    finishedCount++;
                }
            }
        }).start();
    }

    /**
     * get all apps
     */
    public List<AppInfo> getInstalledApps() {
        List<AppInfo> list = new ArrayList<>();
        Set<String> systemWhiteList = getSystemWhiteList();
        List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(0);
        for (ApplicationInfo info : installedApplications) {
            // Skips system apps with no launcher entry and any app that is explicitly disabled;
            // launchable system apps stay in the list.
            if ((AppUtils.isSystemApp(info) && !PackageUtils.isLaunchable(packageManager, info.packageName)) ||
                    (packageManager.getApplicationEnabledSetting(info.packageName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED)) {
                continue;
            }
            if (whiteList.contains(info.packageName) || systemWhiteList.contains(info.packageName)) {
                continue;
            }
            AppInfo appInfo = new AppInfo();
            appInfo.setPackageName(info.packageName);
            appInfo.setLabel(info.loadLabel(packageManager).toString());
            appInfo.setIcon(info.loadIcon(packageManager));
            list.add(appInfo);
            logDebug("appName = " + info.loadLabel(packageManager) + "|||| pkg = " + info.packageName);
        }
        return list;
    }

    /**
     * Hard-coded packages to leave out of the lists built here, plus region-specific additions
     * chosen through DeviceInfo and this app's own package; a new set is built on each call.
     */
    private Set<String> getSystemWhiteList() {
        Set<String> systemWhiteList = new HashSet<>();
        systemWhiteList.add("com.bravimex.reboot");

        systemWhiteList.add("com.bravimex.smartassist");
        systemWhiteList.add("com.myos.myseneschal");
        systemWhiteList.add("com.bravimex.myseneschal");
        systemWhiteList.add("com.bravimex.music");
        systemWhiteList.add("com.myos.music");
        systemWhiteList.add("com.android.soundrecorder");
        systemWhiteList.add("com.android.settings");
        systemWhiteList.add("com.bravimex.launcher3");
        systemWhiteList.add("com.bravimex.nlauncher");
        systemWhiteList.add("com.wiko.launcher");
        systemWhiteList.add("com.android.phone");
        systemWhiteList.add("com.android.mms");
        systemWhiteList.add("com.google.android.apps.messaging");
        systemWhiteList.add("com.bravimex.weather3");
        systemWhiteList.add("com.android.calendar");
        systemWhiteList.add("com.google.android.calendar");
        systemWhiteList.add("com.android.stk");
        systemWhiteList.add("com.myos.filemanager");
        systemWhiteList.add("com.bravimex.filemanager");
        systemWhiteList.add("com.android.dialer");
        systemWhiteList.add("com.google.android.dialer");
        systemWhiteList.add("com.android.chrome");
        systemWhiteList.add("com.android.email");
        systemWhiteList.add("com.google.android.gm");
        systemWhiteList.add("com.google.android.gm.lite");
        systemWhiteList.add("com.myos.systemupdate");
        systemWhiteList.add("com.tinno.systemupdate");
        systemWhiteList.add("com.bravimex.systemupdate");
        systemWhiteList.add("com.android.documentsui");
        // Retail Demo
        systemWhiteList.add("com.bravimex.retailmode");

        // The China and overseas checks are independent, so if both return true, both groups are
        // added.
        if (DeviceInfo.isChinaVersion()){
            systemWhiteList.add("com.sugar.note");
            systemWhiteList.add("com.sugar.led");
            systemWhiteList.add("com.adflash.quicktouch.cn");
            systemWhiteList.add("com.bravimex.qhb");
            systemWhiteList.add("com.bravimex.sugarrequirement");
            systemWhiteList.add("com.autonavi.minimap");
        }

        if (DeviceInfo.isOverseasVersion()) {
            systemWhiteList.add("com.wiko.smartfolio");
            systemWhiteList.add("com.bravimex.cubes");
            systemWhiteList.add("com.bravimex.folio");
            systemWhiteList.add("com.wiko.wiline");
            systemWhiteList.add("com.wiko.wikoservicesloader");
            systemWhiteList.add("com.bravimex.smartleftpage");
        }
        systemWhiteList.add(context.getPackageName());
        return systemWhiteList;
    }

    /**
     * Never null here, because the default for a missing key is a new empty set.
     */
    public Set<String> getUserWhiteList() {
        SharedPreferences preferences = context.getSharedPreferences(MEMORY_SUSP_WHITE_LIST, Context.MODE_PRIVATE);
        return preferences.getStringSet(USER_WHITE_LIST, new HashSet<String>());
    }

    /**
     * add app to white list
     */
    public void addAppsToWhiteList(List<AppInfo> appList) {
        // Adds each package to the current user set and writes the whole set back; a null or empty
        // appList rewrites the set unchanged.
        Set<String> list = getUserWhiteList();
        if (list == null){
            list = new HashSet<>();
        }
        if (appList != null && !appList.isEmpty()) {
            for (AppInfo app : appList) {
                list.add(app.getPackageName());
            }
        }
        saveUserWhiteList(list);
    }

    public void saveUserWhiteList(Set<String> userWhiteList){
        logDebug("setUserWhiteListSet setUserWhiteListSet----- " + userWhiteList.size());
        SharedPreferences whiteListSP = context.getSharedPreferences(MEMORY_SUSP_WHITE_LIST, Context.MODE_PRIVATE);
        // clear() empties the whole preferences file before the put, so this key is its only entry
        // afterwards; apply writes to disk asynchronously. userWhiteList must not be null, because
        // its size is logged first.
        SharedPreferences.Editor editor = whiteListSP.edit().clear();
        editor.putStringSet(USER_WHITE_LIST, userWhiteList);
        editor.apply();
    }

    /**
     * remove app from white list
     */
    public void removeFromUserWhiteList(String packageName) {
        logDebug("removeAppFromWhiteList" + packageName);
        SharedPreferences preferences = context.getSharedPreferences(MEMORY_SUSP_WHITE_LIST, Context.MODE_PRIVATE);
        // The null default makes this a no-op when no user list was saved or it is empty; removing
        // a package that is not in the set still rewrites it.
        Set<String> userWhiteList = preferences.getStringSet(USER_WHITE_LIST, null);
        if (userWhiteList != null && !userWhiteList.isEmpty()) {
            userWhiteList.remove(packageName);
            SharedPreferences.Editor editor = preferences.edit().clear();
            editor.putStringSet(USER_WHITE_LIST, userWhiteList);
            editor.apply();
        }
    }

    /**
     * kill background process
     *
     * @param packageName
     */
    public void killBackgroundProcess(String packageName) {
        activityManager.killBackgroundProcesses(packageName);
    }

    public List<AppInfo> getWhiteListApps() {
        // move installed default white list apps into the user white list
        syncDefaultWhiteList();
        Set<String> appSet = getUserWhiteList();
        List<AppInfo> appInfolist = null;
        // Returns null, not an empty list, when the user list is empty.
        if(appSet != null && !appSet.isEmpty()) {
            Set<String> uninstalledPackages = new HashSet<>();
            appInfolist = new ArrayList<>();
            for(String pkg : appSet) {
                AppInfo app = null;
                try {
                    if(!PackageUtils.isPackageInstalled(packageManager, pkg) ||
                            packageManager.getApplicationEnabledSetting(pkg) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                        // skipped, but kept in the white list
                        continue;
                    }
                    ApplicationInfo packageInfo = packageManager.getApplicationInfo(pkg,PackageManager.GET_UNINSTALLED_PACKAGES);
                    app = new AppInfo();
                    app.setPackageName(pkg);
                    app.setLabel(packageInfo.loadLabel(packageManager).toString());
                    app.setIcon(packageInfo.loadIcon(packageManager));
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                // app stays null only when a lookup above threw; such packages are dropped from
                // the stored user list, while packages skipped by the continue above remain.
                if(app == null) {
                    uninstalledPackages.add(pkg);
                }
                else {
                    appInfolist.add(app);
                }
            }
            if(uninstalledPackages != null && !uninstalledPackages.isEmpty()) {
                appSet.removeAll(uninstalledPackages);
                saveUserWhiteList(appSet);
            }
        }
        return appInfolist;
    }

    /**
     * Moves each default-list package that is now installed into the user list and deletes it from
     * the default list, so each is moved only once and a later removal by the user is not undone.
     * Example: default {a, b, c} with only a installed adds a to the user list and saves default
     * {b, c}; b moves on a later call once it is installed.
     */
    public void syncDefaultWhiteList() {
        Set<String> defaultSet = getDefaultWhiteList();
        logDebug("updateUserWhiteListByDefault defaultSet size = " + defaultSet.size());

        Set<String> defaultSetInstall = new HashSet<>();
        if(!defaultSet.isEmpty()) {
            for(String pkg : defaultSet) {
                if(isPackageInstalled(pkg)){
                    logDebug("updateUserWhiteListByDefault defaultSetInstall add pkg  = " + pkg);
                    defaultSetInstall.add(pkg);
                }
            }
        }
        if(!defaultSetInstall.isEmpty()) {
            defaultSet.removeAll(defaultSetInstall);
            logDebug("updateUserWhiteListByDefault defaultSetInstall size = " + defaultSetInstall.size());
            Set<String> userWhiteList = getUserWhiteList();
            userWhiteList.addAll(defaultSetInstall);
            saveUserWhiteList(userWhiteList);
            logDebug("updateUserWhiteListByDefault defaultSet size after = " + defaultSet.size());
            saveDefaultWhiteList(defaultSet);
        }
    }

    /**
     * A package in either the system or the user list counts as white-listed.
     */
    @NonNull
    private Set<String> getMergedWhiteList() {
        Set<String> total = new HashSet<>();
        Set<String> systemWhiteList = getSystemWhiteList();
        Set<String> userWhiteList = getUserWhiteList();
        total.addAll(systemWhiteList);
        total.addAll(userWhiteList);
        return total;
    }

    /**
     * kill list of background process
     */
    public void killBackgroundProcesses(List<String> packageNames) {
        if (packageNames != null && !packageNames.isEmpty()) {
            for (String packageName : packageNames) {
                killBackgroundProcess(packageName);
            }
        }
    }

    /**
     * get total memory of phone
     */
    public long getTotalMemory() {
        String memTotal = null;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            // Reads only the first line, expected to be MemTotal; e.g. "MemTotal:  3809048 kB"
            // splits on whitespace into MemTotal:, 3809048 and kB, and index 1 is the size in
            // kilobytes.
            memTotal = br.readLine().split("\\s+")[1];
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns 0 when reading or splitting failed.
        return memTotal != null ? Long.valueOf(memTotal) : 0;
    }

    public long getAvailableMemory() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // availMem is in bytes; dividing by 1024 gives kilobytes, the same unit as getTotalMemory.
        return memoryInfo.availMem / 1024;
    }

    public int getAvailableMemoryPercent() {
        // Both kilobyte values are scaled to gigabytes as floats before the ratio, and the result
        // is truncated. Example: 1,048,576 KB available of 4,194,304 KB total gives 1.0 / 4.0 *
        // 100 = 25. If total reads as 0, the division gives Infinity or NaN, which the int cast
        // turns into Integer.MAX_VALUE or 0.
        float ava = getAvailableMemory() / 1024f/ 1024;
        float total = getTotalMemory() / 1024f/ 1024;
        return (int) (ava / total * 100);
    }

    /**
     * get the total memory size of the phone
     */
    public int getTotalMemoryMB() {
        // Kilobytes to megabytes by integer division, e.g. 3809048 KB gives 3719.
        return (int) (getTotalMemory() / 1024);
    }

    private boolean containsPackage(Set<String> whiteList, String packageName) {
        // A null or empty set holds nothing, so the result is false.
        return !(whiteList == null || whiteList.size() == 0) && whiteList.contains(packageName);
    }

    /**
     * Has a side effect: the first call stores false, so it returns true once per app data and
     * false afterwards. The constructor already calls it, so later callers normally get false.
     */
    public boolean isFirstInit() {
        SharedPreferences preferences = context.getSharedPreferences("MemorySpeedUpSharePreference", Context.MODE_PRIVATE);
        boolean isFirst = preferences.getBoolean("IsFirstInit", true);
        if (isFirst) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean("IsFirstInit", false);
            edit.apply();
        }
        return isFirst;
    }

    public void initDefaultWhiteList() {
        // Writes the built-in packages without clearing the file; the constructor calls this only
        // on first init, and syncDefaultWhiteList later shrinks the stored set.
        SharedPreferences defaultListSP = context.getSharedPreferences(MEMORY_SUSP_DEFAULT_LIST, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = defaultListSP.edit();

        Set<String> list = new HashSet<>();
        list.add("com.facebook.orca"); //Facebook Messenger
        list.add("com.snapchat.android"); //Snapchat
        list.add("com.whatsapp"); //WhatsApp Messenger
        list.add("com.facebook.katana"); //Facebook
        list.add("com.bitstrips.imoji"); //Bitmoji Keyboard - Personalized Emoji
        list.add("com.instagram.android"); //Instagram
        list.add("jp.naver.line.android"); //LINE
        list.add("com.grandsoft.instagrab"); //Grab for Instagram
        list.add("com.contextlogic.wish"); //Wish - Best deals, Best Products
        list.add("com.spotify.music"); //Spotify Music
        list.add("com.shpock.android"); //Shpock - Local Classifieds
        list.add("com.pinterest"); //Pinterest
        list.add("com.skype.rover"); //Skype
        list.add("com.tencent.mm"); //WeChat
        list.add("com.tencent.mobileqq"); //QQ for Android
        list.add("com.eg.android.AlipayGphone"); //Alipay
        list.add("com.sohu.inputmethod.sogou"); //Sogou Input Method
        list.add("com.iflytek.inputmethod"); //iFlytek Input Method
        editor.putStringSet(DEFAULT_WHITE_LIST, list);
        editor.apply();
    }

    /**
     * Returns a new empty set when nothing is stored, so callers can read it without a null check.
     */
    public Set<String> getDefaultWhiteList(){
        SharedPreferences defaultListSP = context.getSharedPreferences(MEMORY_SUSP_DEFAULT_LIST, Context.MODE_PRIVATE);
        return defaultListSP.getStringSet(DEFAULT_WHITE_LIST, new HashSet<String>());
    }

    public void saveDefaultWhiteList(Set<String> defaultSet){
        SharedPreferences defaultListSP = context.getSharedPreferences(MEMORY_SUSP_DEFAULT_LIST, Context.MODE_PRIVATE);
        // clear() removes every entry in the file before writing, so the default list is the only
        // stored key afterwards.
        SharedPreferences.Editor editor = defaultListSP.edit().clear();
        editor.putStringSet(DEFAULT_WHITE_LIST, defaultSet);
        editor.apply();
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, which is reported as not
     * installed; the lock on context serializes these lookups across threads that share it.
     */
    private boolean isPackageInstalled(String packagename) {
        try {
            synchronized (context) {
                context.getPackageManager().getPackageInfo(packagename, 0);
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void logDebug(String msg){
        LogUtil.logDebug("MemorySuAppManager", "@####@--" + msg);
    }

}
