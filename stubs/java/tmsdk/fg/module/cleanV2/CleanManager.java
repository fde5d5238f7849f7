/*
 * Stand-in for the tmsdk security SDK (not served by any registry): the junk scanner and cleaner.
 * Scans walk the external storage on a worker thread: temp, log, thumbnail and lost files
 * (system junk), APK files (with their package and install state), the cache of installed apps,
 * and the data folders of apps no longer installed. Cleans delete the entities whose status is 1.
 * Every callback is posted to the main thread, so it arrives after the starting call returned.
 * Rules are local (the file rules below), so a rule update has nothing to fetch.
 */
package tmsdk.fg.module.cleanV2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tmsdk.common.TMSDKContext;
import tmsdk.common.creator.ManagerCreatorC;
import tmsdk.common.module.lang.MultiLangManager;

public class CleanManager {
    /** APK install states, [0] English (language 2), [1] Chinese (language 1). */
    static final String[] APK_UNINSTALLED = {"Not installed", "未安装"};
    static final String[] APK_NEW_VERSION = {"Newer version", "新版本"};
    static final String[] APK_OLD_VERSION = {"Older version", "旧版本"};
    static final String[] APK_INSTALLED = {"Installed", "已安装"};
    static final String[] TEMP_FILES = {"Temporary files", "临时文件"};
    static final String[] LOG_FILES = {"Log files", "日志文件"};
    static final String[] THUMBNAILS = {"Thumbnail cache", "缩略图缓存"};
    static final String[] LOST_FILES = {"Lost files", "丢失的文件"};
    static final String[] APP_CACHE = {"Cache files", "缓存文件"};
    static final String[] APP_JUNK = {"Junk files", "垃圾文件"};
    static final String[] RESIDUE = {"Leftover data", "残留数据"};

    private static final int KIND_DISK = 0;
    private static final int KIND_APP = 2;

    private final Set<ScanTask> scans = Collections.synchronizedSet(new HashSet<ScanTask>());
    private final Set<CleanTask> cleans = Collections.synchronizedSet(new HashSet<CleanTask>());

    public CleanManager() {
    }

    public boolean scanDisk(IScanTaskCallBack callback, Set<String> whitePaths) {
        return startScan(callback, KIND_DISK, null, whitePaths);
    }

    public boolean easyScan(IScanTaskCallBack callback, Set<String> paths) {
        return startScan(callback, KIND_DISK, null, paths);
    }

    public boolean scan4app(String packageName, IScanTaskCallBack callback) {
        return packageName != null && startScan(callback, KIND_APP, packageName, null);
    }

    public boolean cleanRubbish(RubbishHolder holder, ICleanTaskCallBack callback) {
        if (holder == null) {
            return false;
        }
        CleanTask task = new CleanTask(holder, callback);
        cleans.add(task);
        task.start();
        return true;
    }

    public boolean SlowCleanRubbish(RubbishHolder holder, ICleanTaskCallBack callback) {
        return cleanRubbish(holder, callback);
    }

    public void cancelScan(int kind) {
        for (ScanTask task : snapshot(scans)) {
            if (task.kind == kind) {
                task.canceled = true;
            }
        }
    }

    public void cancelClean() {
        for (CleanTask task : snapshot(cleans)) {
            task.canceled = true;
        }
    }

    public boolean updateRule(final IUpdateCallBack callback, long timeout) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.updateEnd(0);
                }
            }
        });
        return true;
    }

    /** Stops the scans of this manager; a clean under way runs to its end. */
    public void onDestroy() {
        for (ScanTask task : snapshot(scans)) {
            task.canceled = true;
        }
    }

    private static <T> List<T> snapshot(Set<T> set) {
        synchronized (set) {
            return new ArrayList<T>(set);
        }
    }

    private boolean startScan(IScanTaskCallBack callback, int kind, String packageName, Set<String> whitePaths) {
        Context context = TMSDKContext.getApplicationContext();
        if (callback == null || context == null) {
            return false;
        }
        ScanTask task = new ScanTask(context, callback, kind, packageName, whitePaths);
        scans.add(task);
        task.start();
        return true;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static int lang() {
        return ManagerCreatorC.getManager(MultiLangManager.class).getCurrentLang() == 1 ? 1 : 0;
    }

    static long sizeOf(File file) {
        if (file.isDirectory()) {
            long size = 0;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    size += sizeOf(child);
                }
            }
            return size;
        }
        return file.length();
    }

    private class ScanTask extends Thread {
        final int kind;
        volatile boolean canceled;
        private final Context context;
        private final PackageManager pm;
        private final IScanTaskCallBack callback;
        private final String packageName;
        private final File root = Environment.getExternalStorageDirectory();
        private final Set<File> skipped = new HashSet<File>();
        private final RubbishHolder holder = new RubbishHolder();
        private final Map<String[], List<String>> systemPaths = new LinkedHashMap<String[], List<String>>();

        ScanTask(Context context, IScanTaskCallBack callback, int kind, String packageName, Set<String> whitePaths) {
            this.context = context;
            this.pm = context.getPackageManager();
            this.callback = callback;
            this.kind = kind;
            this.packageName = packageName;
            if (whitePaths != null) {
                for (String path : whitePaths) {
                    skipped.add(new File(root, path));
                }
            }
        }

        @Override
        public void run() {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onScanStarted();
                }
            });
            try {
                if (kind == KIND_APP) {
                    scanApp();
                } else {
                    scanAppFolders();
                    skipped.add(new File(root, "Android/data"));
                    skipped.add(new File(root, "Android/obb"));
                    walk(root);
                }
                for (Map.Entry<String[], List<String>> entry : systemPaths.entrySet()) {
                    found(RubbishEntity.TYPE_SYSTEM, entry.getValue(), entry.getKey()[lang()], null, null);
                }
                scans.remove(this);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (canceled) {
                            callback.onScanCanceled(holder);
                        } else {
                            callback.onScanFinished(holder);
                        }
                    }
                });
            } catch (RuntimeException e) {
                scans.remove(this);
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onScanError(-1, holder);
                    }
                });
            }
        }

        /** Cache of installed apps, and data folders of packages that are not installed. */
        private void scanAppFolders() {
            for (String base : new String[]{"Android/data", "Android/obb"}) {
                File[] dirs = new File(root, base).listFiles();
                if (dirs == null) {
                    continue;
                }
                for (File dir : dirs) {
                    if (canceled || !dir.isDirectory() || skipped.contains(dir)) {
                        continue;
                    }
                    String pkg = dir.getName();
                    if (installedInfo(pkg) == null) {
                        found(RubbishEntity.TYPE_UNINSTALLED, list(dir), RESIDUE[lang()], pkg, pkg);
                    } else if ("Android/data".equals(base)) {
                        found(RubbishEntity.TYPE_INSTALLED, list(new File(dir, "cache")), APP_CACHE[lang()], label(pkg), pkg);
                    }
                }
            }
        }

        /** One app: its cache and junk files when installed, all its folders when not. */
        private void scanApp() {
            File[] dirs = {new File(root, "Android/data/" + packageName), new File(root, "Android/obb/" + packageName),
                    new File(root, "Android/media/" + packageName)};
            if (installedInfo(packageName) == null) {
                for (File dir : dirs) {
                    found(RubbishEntity.TYPE_UNINSTALLED, list(dir), RESIDUE[lang()], packageName, packageName);
                }
                return;
            }
            File cache = new File(dirs[0], "cache");
            found(RubbishEntity.TYPE_SYSTEM, list(cache), APP_CACHE[lang()], label(packageName), packageName);
            skipped.add(cache);
            walk(dirs[0]);
            walk(dirs[2]);
            List<String> junk = new ArrayList<String>();
            for (List<String> paths : systemPaths.values()) {
                junk.addAll(paths);
            }
            systemPaths.clear();
            found(RubbishEntity.TYPE_INSTALLED, junk, APP_JUNK[lang()], label(packageName), packageName);
        }

        private void walk(File dir) {
            File[] children = dir.listFiles();
            if (children == null || canceled || skipped.contains(dir)) {
                return;
            }
            final String path = dir.getAbsolutePath();
            final int count = children.length;
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onDirectoryChange(path, count);
                }
            });
            for (File child : children) {
                if (child.isDirectory()) {
                    walk(child);
                } else if (!canceled) {
                    checkFile(child);
                }
            }
        }

        private void checkFile(File file) {
            String name = file.getName().toLowerCase();
            String parents = file.getParent() + "/";
            String[] category = null;
            if (name.endsWith(".apk")) {
                foundApk(file);
            } else if (name.endsWith(".tmp") || name.endsWith(".temp")) {
                category = TEMP_FILES;
            } else if (name.endsWith(".log")) {
                category = LOG_FILES;
            } else if (parents.contains("/.thumbnails/")) {
                category = THUMBNAILS;
            } else if (parents.startsWith(new File(root, "LOST.DIR").getPath() + "/")) {
                category = LOST_FILES;
            }
            if (category != null && file.length() > 0) {
                if (!systemPaths.containsKey(category)) {
                    systemPaths.put(category, new ArrayList<String>());
                }
                systemPaths.get(category).add(file.getAbsolutePath());
            }
        }

        /**
         * An APK of a package not installed or newer than the installed one is kept (not
         * suggested); an older or same version, or a file that is no package, is suggested.
         */
        private void foundApk(File file) {
            String path = file.getAbsolutePath();
            PackageInfo archive = pm.getPackageArchiveInfo(path, 0);
            if (archive == null) {
                add(RubbishEntity.TYPE_APK, list(file), true, APK_UNINSTALLED[lang()], file.getName(), null);
                return;
            }
            String name = archive.packageName;
            if (archive.applicationInfo != null) {
                archive.applicationInfo.sourceDir = path;
                archive.applicationInfo.publicSourceDir = path;
                name = String.valueOf(archive.applicationInfo.loadLabel(pm));
            }
            PackageInfo installed = installedInfo(archive.packageName);
            String[] description;
            if (installed == null) {
                description = APK_UNINSTALLED;
            } else if (archive.versionCode > installed.versionCode) {
                description = APK_NEW_VERSION;
            } else if (archive.versionCode < installed.versionCode) {
                description = APK_OLD_VERSION;
            } else {
                description = APK_INSTALLED;
            }
            boolean suggest = description == APK_OLD_VERSION || description == APK_INSTALLED;
            add(RubbishEntity.TYPE_APK, list(file), suggest, description[lang()], name, archive.packageName);
        }

        private void found(int type, List<String> paths, String description, String appName, String pkg) {
            add(type, paths, true, description, appName, pkg);
        }

        private void add(int type, List<String> paths, boolean suggest, String description, String appName, String pkg) {
            long size = 0;
            for (String path : paths) {
                size += sizeOf(new File(path));
            }
            if (size == 0 || canceled) {
                return;
            }
            final RubbishEntity entity = new RubbishEntity(type, paths, size, suggest, description, appName, pkg);
            holder.addRubbish(entity);
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onRubbishFound(entity);
                }
            });
        }

        private List<String> list(File file) {
            return new ArrayList<String>(Arrays.asList(file.getAbsolutePath()));
        }

        private PackageInfo installedInfo(String pkg) {
            try {
                return pm.getPackageInfo(pkg, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        private String label(String pkg) {
            try {
                ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                return String.valueOf(info.loadLabel(pm));
            } catch (PackageManager.NameNotFoundException e) {
                return pkg;
            }
        }
    }

    private class CleanTask extends Thread {
        volatile boolean canceled;
        private final RubbishHolder holder;
        private final ICleanTaskCallBack callback;

        CleanTask(RubbishHolder holder, ICleanTaskCallBack callback) {
            this.holder = holder;
            this.callback = callback;
        }

        @Override
        public void run() {
            report(0, null, 0);
            List<RubbishEntity> selected = new ArrayList<RubbishEntity>();
            for (RubbishEntity entity : holder.all()) {
                if (entity.getStatus() == 1) {
                    selected.add(entity);
                }
            }
            for (int i = 0; i < selected.size(); i++) {
                for (String path : selected.get(i).getRubbishKey()) {
                    if (canceled) {
                        cleans.remove(this);
                        report(2, null, 0);
                        return;
                    }
                    delete(new File(path), (i + 1) * 100 / selected.size());
                }
            }
            cleans.remove(this);
            report(3, null, 100);
        }

        private void delete(File file, int progress) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child, progress);
                }
            }
            if (file.delete()) {
                report(1, file.getAbsolutePath(), progress);
            }
        }

        /** event 0 started, 1 one path deleted, 2 canceled, 3 finished. */
        private void report(final int event, final String path, final int progress) {
            if (callback == null) {
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (event == 0) {
                        callback.onCleanStarted();
                    } else if (event == 1) {
                        callback.onCleanProcessChange(progress, path);
                    } else if (event == 2) {
                        callback.onCleanCanceled();
                    } else {
                        callback.onCleanFinished();
                    }
                }
            });
        }
    }
}
