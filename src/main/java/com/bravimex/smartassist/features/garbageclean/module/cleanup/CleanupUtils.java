/*
 * Groups three kinds of helper: byte-size formatting, timestamps and flags kept in the private
 * "CleanUpPreferences" SharedPreferences file, and icon and network lookups through system
 * services. The three size helpers share the same 1024-based thresholds and pick the largest unit
 * the value reaches. Each mark method stores System.currentTimeMillis() under one key. Its
 * matching due check reads that key back and compares the elapsed time with an interval from
 * CleanupConfig.Intervals, so a due state is only reset by calling the mark method. The preference
 * methods treat a null context as a no-op or a fixed default.
 */
package com.bravimex.smartassist.features.garbageclean.module.cleanup;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bravimex.smartassist.features.garbageclean.module.rubbish.AppInfo;

/**
 * Clean up common utils
 *
 */
public class CleanupUtils {
    /**
     * Formatted output
     *
     * @param sizeBytes
     * 		Memory sizeBtyes
     * @return size Formatted Output:B KB MB GB
     */
    public static String formatSize(long sizeBytes) {
        long kb = 1024L;
        long mb = kb * 1024L;
        long gb = mb * 1024L;
        String result;
        // The largest unit reached is chosen: 1,536 gives "1.5KB", and 1,023 stays in bytes as
        // "1023B".
        if (sizeBytes >= gb) {
            float f = (float) sizeBytes / gb;
            result = String.format("%.1fGB", f);
        } else if (sizeBytes >= mb) {
            float f = (float) sizeBytes / mb;
            // Above 100 units the decimal is dropped, so 150 MiB gives "150MB" while exactly 100
            // MiB gives "100.0MB". String.format uses the default locale, so the decimal separator
            // can be a comma.
            if (f > 100) {
                result = String.format("%.0fMB", f);
            } else {
                result = String.format("%.1fMB", f);
            }
        } else if (sizeBytes >= kb) {
            float f = (float) sizeBytes / kb;
            if (f > 100) {
                result = String.format("%.0fKB", f);
            } else {
                result = String.format("%.1fKB", f);
            }
        } else {
            result = String.format("%dB", sizeBytes);
        }

        return result;
    }

    /**
     * Formatted output
     *
     * @param sizeBytes
     * 		Memory size：byte
     * @return value and unit
     */
    public static AppInfo toSizeInfo(long sizeBytes) {
        long kilo = 1024L;
        long mega = kilo * 1024L;
        long giga = mega * 1024L;
        // The number goes into the AppInfo's name and the unit into its path, split the same way
        // as formatSize; 1,536 gives name "1.5" and path "KB".
        AppInfo info = new AppInfo();
        if (sizeBytes >= giga) {
            info.setName(String.format("%.1f", (float) sizeBytes / giga));
            info.setPath("GB");
        } else if (sizeBytes >= mega) {
            float f = (float) sizeBytes / mega;
            if (f > 100) {
                info.setName(String.format("%.0f", f));
            } else {
                info.setName(String.format("%.1f", f));
            }
            info.setPath("MB");
        } else if (sizeBytes >= kilo) {
            float f = (float) sizeBytes / kilo;
            if (f > 100) {
                info.setName(String.format("%.0f", f));
            } else {
                info.setName(String.format("%.1f", f));
            }
            info.setPath("KB");
        } else {
            info.setName(String.format("%d", sizeBytes));
            info.setPath("B");
        }
        return info;
    }


    /**
     * Uses the same thresholds but returns the scaled number without its unit, so 1,536 bytes and
     * 1,572,864 bytes both give 1.5.
     */
    public static float toScaledSize(long sizeBytes) {
        long kilo = 1024L;
        long mega = kilo * 1024L;
        long giga = mega * 1024L;
        if (sizeBytes >= giga) {
            return (float) sizeBytes / giga;
        } else if (sizeBytes >= mega) {
            return (float) sizeBytes / mega;
        } else if (sizeBytes >= kilo) {
            return (float) sizeBytes / kilo;
        }
        return sizeBytes;
    }


    /**
     * Recorded scan time
     */
    public static void markScanTime(Context context) {
        if (context == null) {
            return;
        }
        // Every mark and due method uses this one preferences file, each with its own key; apply
        // writes asynchronously.
        SharedPreferences prefsCp = context.getSharedPreferences("CleanUpPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor eCp = prefsCp.edit();
        eCp.putLong("LastScanTime", System.currentTimeMillis());
        eCp.apply();
    }

    /**
     * Determine if the scan time is due
     */
    public static boolean isScanDue(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences prefsCp = context.getSharedPreferences("CleanUpPreferences", Context.MODE_PRIVATE);
        // A missing key reads as 0, so the first check after install is due.
        long lastScan = prefsCp.getLong("LastScanTime", 0L);
        // Math.abs also makes a clock moved back by more than the interval count as due. With the
        // 10-minute interval, a scan marked 11 minutes ago is due and one marked 9 minutes ago is
        // not.
        return Math.abs(System.currentTimeMillis() - lastScan) > CleanupConfig.Intervals.scanIntervalMs;
    }

    /**
     * Record memory notification time
     */
    public static void markMemoryNotifyTime(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences prefsCp = context.getSharedPreferences("CleanUpPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor eCp = prefsCp.edit();
        eCp.putLong("LastMemoryNotifyTime", System.currentTimeMillis());
        eCp.apply();
    }

    /**
     * Determine if the memory notification time is due
     */
    public static boolean isMemoryNotifyDue(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences prefsCp = context.getSharedPreferences("CleanUpPreferences", Context.MODE_PRIVATE);
        long lastNotify = prefsCp.getLong("LastMemoryNotifyTime", 0L);
        // The interval is 24 hours, so a memory notification marked 23 hours ago is not yet due.
        return Math.abs(System.currentTimeMillis() - lastNotify) > CleanupConfig.Intervals.memoryNotifyIntervalMs;
    }

    /**
     * Record refresh time
     */
    public static void markUpdateTime(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences prefsCp = context.getSharedPreferences("CleanUpPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor eCp = prefsCp.edit();
        eCp.putLong("LastUpdateTime", System.currentTimeMillis());
        eCp.apply();
    }

    /**
     * Determine if the refresh time is due
     */
    public static boolean isUpdateDue(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences prefsCp = context.getSharedPreferences("CleanUpPreferences", Context.MODE_PRIVATE);
        long lastCheckUpdate = prefsCp.getLong("LastUpdateTime", 0L);
        // This difference is not made absolute. If the clock goes behind the stored time the
        // result stays false until the clock passes that time plus the 10-minute interval.
        return System.currentTimeMillis() - lastCheckUpdate > CleanupConfig.Intervals.updateIntervalMs;
    }

    /**
     * Record cleaning time
     */
    public static void markCleanTime(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences prefsCp = context.getSharedPreferences("CleanUpPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor eCp = prefsCp.edit();
        eCp.putLong("LastCleanTime", System.currentTimeMillis());
        eCp.apply();
    }

    /**
     * Determine if cleaning time is due
     */
    public static boolean isCleanDue(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences prefsCp = context.getSharedPreferences("CleanUpPreferences", Context.MODE_PRIVATE);
        long lastClean = prefsCp.getLong("LastCleanTime", 0L);
        // The interval is 5 minutes. A missing key makes the first check due, as in the other due
        // methods.
        return Math.abs(System.currentTimeMillis() - lastClean) > CleanupConfig.Intervals.cleanIntervalMs;
    }

    /**
     *  Record clean up
     *
     */
    public static void setCleanFinished(Context context, boolean isCleanFinished) {
        if (context == null) {
            return;
        }
        SharedPreferences prefsCp = context.getSharedPreferences("CleanUpPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor eCp = prefsCp.edit();
        eCp.putBoolean("IsCleanFinished", isCleanFinished);
        eCp.apply();
    }

    /**
     *  Get Cleanup status
     *
     */
    public static boolean isCleanFinished(Context context) {
        if (context == null) {
            // A null context reports the clean as finished, matching the default used when nothing
            // has been stored yet.
            return true;
        }
        SharedPreferences prefsCp = context.getSharedPreferences("CleanUpPreferences", Context.MODE_PRIVATE);
        return prefsCp.getBoolean("IsCleanFinished", true);
    }

    /**
     * Record rubbish update state
     *
     * @param context
     * 		Context environment
     */
    public static void setRubbishUpdateState(Context context, boolean state) {
        if (context == null) {
            return;
        }
        SharedPreferences prefsCp = context.getSharedPreferences("CleanUpPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor eCp = prefsCp.edit();
        eCp.putBoolean("RubbishUpdateState", state);
        eCp.apply();
    }

    /**
     * Get application icon
     *
     * @param packageName
     * 		Package name
     * @param context
     * 		Context environment
     * @return Drawable
     */
    public static Drawable getAppIcon(String packageName, Context context) {
        Drawable appIcon = null;

        if (context == null) {
            return null;
        }
        PackageManager pkgMan = context.getPackageManager();

        try {
            // Null is returned both for a null context and for a package that is not installed;
            // the exception is only printed.
            appIcon = pkgMan.getApplicationInfo(packageName, 0).loadIcon(pkgMan);
        } catch (PackageManager.NameNotFoundException e) {
            // 记录日志
            e.printStackTrace();
        }

        return appIcon;
    }

    /**
     * Get application icon
     *
     * @param absPath
     * 		 Paths
     * @param context
     * 		Context environment
     */
    public static Drawable getApkIcon(String absPath, Context context) {
        if (context == null) {
            return null;
        }

        PackageManager pm = context.getPackageManager();
        // Reads package info from the archive file at absPath rather than from an installed app.
        // The method returns null when the file cannot be parsed as a package.
        PackageInfo pkgInfo = pm.getPackageArchiveInfo(absPath, PackageManager.GET_ACTIVITIES);

        if (pkgInfo != null) {
            ApplicationInfo appInfo = pkgInfo.applicationInfo;
            // Pointing both source paths at the archive lets getApplicationIcon load the icon from
            // that file.
            appInfo.sourceDir = absPath;
            appInfo.publicSourceDir = absPath;
            return pm.getApplicationIcon(appInfo);
        }

        return null;
    }

    /**
     * Detection equipment network
     *
     * @param context
     * 		Context environment
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        } else {
            boolean result = false;
            // Verify network：Detect whether there is internet connection
            ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo wifiManager = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);// WIFI
            NetworkInfo mobileManager = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);// 移动

            // Connected Wi-Fi gives true. Otherwise the mobile network decides, and isAvailable
            // reports whether that network could be used, not whether it is connected. When
            // neither network info exists the result stays false.
            if ((null != wifiManager) && (wifiManager.getState() == NetworkInfo.State.CONNECTED)) {
                result = wifiManager.isConnected();
            } else if (null != mobileManager) {
                result = mobileManager.isAvailable();
            }
            return result;
        }
    }
}
