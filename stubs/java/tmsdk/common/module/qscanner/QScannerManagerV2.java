/*
 * Stand-in for the tmsdk security SDK (not served by any registry): a local scanner checking each
 * installed package and each APK file on external storage against the signature list (lines
 * "pkg|<package name>|<virus>|<description>|<url>" and "sha256|<file digest>|<virus>|..."). Scans
 * run on the caller's thread; every scanned entry is reported, clean ones with result 257.
 */
package tmsdk.common.module.qscanner;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tmsdk.common.TMSDKContext;
import tmsdk.common.module.update.VirusBase;

public class QScannerManagerV2 {
    private static final int FLAG_APK = 4;
    private static final int RESULT_SAFE = 257;
    private static final int RESULT_VIRUS = 258;
    private static final int ERROR_NOT_READY = -1;

    private volatile Map<String, String[]> signatures;
    private volatile boolean canceled;

    public QScannerManagerV2() {
    }

    public int initScanner() {
        canceled = false;
        Context context = TMSDKContext.getApplicationContext();
        String list = context == null ? null : VirusBase.read(context);
        if (list == null) {
            return ERROR_NOT_READY;
        }
        Map<String, String[]> map = new HashMap<String, String[]>();
        for (String line : list.split("\n")) {
            String[] f = line.trim().split("\\|", -1);
            if (f.length >= 5 && ("pkg".equals(f[0]) || "sha256".equals(f[0]))) {
                map.put(f[0] + ":" + f[1].toLowerCase(), f);
            }
        }
        signatures = map;
        return 0;
    }

    public int scanInstalledPackages(int scanType, List<String> packageNames, QScanListener listener,
                                     int flag, long timeoutMs) {
        Context context = TMSDKContext.getApplicationContext();
        if (signatures == null || context == null) {
            return error(listener, ERROR_NOT_READY);
        }
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = new ArrayList<PackageInfo>();
        if (packageNames == null) {
            packages.addAll(pm.getInstalledPackages(0));
        } else {
            for (String name : packageNames) {
                try {
                    packages.add(pm.getPackageInfo(name, 0));
                } catch (PackageManager.NameNotFoundException e) {
                    // not installed: nothing to scan
                }
            }
        }
        List<Object[]> targets = new ArrayList<Object[]>();
        for (PackageInfo info : packages) {
            String path = info.applicationInfo == null ? null : info.applicationInfo.sourceDir;
            CharSequence label = info.applicationInfo == null ? null : info.applicationInfo.loadLabel(pm);
            targets.add(new Object[]{info, info.packageName, label == null ? info.packageName : label.toString(), path});
        }
        return scan(listener, flag, targets, timeoutMs);
    }

    public int scanUninstallApks(int scanType, List<String> apkPaths, QScanListener listener, long timeoutMs) {
        Context context = TMSDKContext.getApplicationContext();
        if (signatures == null || context == null) {
            return error(listener, ERROR_NOT_READY);
        }
        List<String> paths = apkPaths;
        if (paths == null) {
            paths = new ArrayList<String>();
            findApks(Environment.getExternalStorageDirectory(), paths, 8);
        }
        PackageManager pm = context.getPackageManager();
        List<Object[]> targets = new ArrayList<Object[]>();
        for (String path : paths) {
            PackageInfo info = pm.getPackageArchiveInfo(path, 0);
            targets.add(new Object[]{info, info == null ? "" : info.packageName, new File(path).getName(), path});
        }
        return scan(listener, FLAG_APK, targets, timeoutMs);
    }

    public void cancelScan() {
        canceled = true;
    }

    public void freeScanner() {
        signatures = null;
    }

    private static QScanResultEntity entity(Map<String, String[]> signatures, PackageInfo info,
                                            String packageName, String softName, String path) {
        QScanResultEntity e = new QScanResultEntity();
        e.packageName = packageName;
        e.softName = softName;
        e.path = path;
        if (info != null) {
            e.version = info.versionName;
            e.versionCode = info.versionCode;
        }
        String[] match = signatures.get("pkg:" + packageName.toLowerCase());
        if (match == null && path != null) {
            match = signatures.get("sha256:" + sha256(new File(path)));
        }
        e.scanResult = match == null ? RESULT_SAFE : RESULT_VIRUS;
        if (match != null) {
            e.virusName = match[2];
            e.virusDiscription = match[3];
            e.virusUrl = match[4];
        }
        return e;
    }

    /** targets: {PackageInfo or null, package name, soft name, path}. */
    private int scan(QScanListener listener, int flag, List<Object[]> targets, long timeoutMs) {
        if (listener == null) {
            return 0;
        }
        Map<String, String[]> sigs = signatures;
        long deadline = timeoutMs > 0 ? System.currentTimeMillis() + timeoutMs : Long.MAX_VALUE;
        listener.onScanStarted(flag);
        List<QScanResultEntity> results = new ArrayList<QScanResultEntity>();
        for (Object[] t : targets) {
            if (canceled || sigs == null || System.currentTimeMillis() > deadline) {
                listener.onScanCanceled(flag);
                return 0;
            }
            QScanResultEntity e = entity(sigs, (PackageInfo) t[0], (String) t[1], (String) t[2], (String) t[3]);
            results.add(e);
            listener.onScanProgress(flag, results.size(), targets.size(), e);
        }
        listener.onScanFinished(flag, results);
        return 0;
    }

    private static int error(QScanListener listener, int code) {
        if (listener != null) {
            listener.onScanError(code);
        }
        return code;
    }

    private static void findApks(File dir, List<String> out, int depth) {
        File[] files = dir == null || depth < 0 ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                findApks(f, out, depth - 1);
            } else if (f.getName().toLowerCase().endsWith(".apk")) {
                out.add(f.getAbsolutePath());
            }
        }
    }

    private static String sha256(File file) {
        if (!file.isFile()) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    digest.update(buf, 0, n);
                }
            } finally {
                in.close();
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
