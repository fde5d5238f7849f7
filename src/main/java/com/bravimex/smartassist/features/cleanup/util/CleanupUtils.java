/*
 * Shared helpers for the cleanup feature: byte counts turned into display text, time stamps and
 * flags kept in the private "CleanUpPreferences" SharedPreferences file, icon loading from
 * installed packages or apk files, a network check, and media file deletion. Each mark method
 * stores the current time under its key. The matching Due method turns true once more than the
 * interval in CleanupConstants.Intervals has passed since that mark. Writes use apply, which
 * updates the in-memory values at once and saves to disk in the background.
 */
package com.bravimex.smartassist.features.cleanup.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bravimex.smartassist.features.cleanup.model.SizeText;
import com.bravimex.smartassist.features.garbageclean.module.cleanup.MediaStoreUtils;

import java.util.Set;

/**
 * 垃圾清理工具类
 */

public class CleanupUtils {

    /**
     * 格式化大小  带单位
     * @param sizeBytes
     * @return
     */
    public static String formatSize(long sizeBytes) {
        // Units are powers of 1024 and the largest one reached is used, so 1536 bytes becomes 1.5
        // KB, printed "1.5KB".
        long k = 1024;
        long m = k * 1024;
        long g = m * 1024;
        float size ;
        String result ;
        if (sizeBytes >= g) {
            result = "%.1fGB";
            size = (float) sizeBytes / g;
        } else if (sizeBytes >= m) {
            result = "%.1fMB";
            size = (float) sizeBytes / m;
            // 超过100MB只保留整数位
            if(size > 100){
                result = "%.0fMB";
            }
        } else if (sizeBytes >= k) {
            result = "%.1fKB";
            size = (float) sizeBytes / k;
            // 超过100KB只保留整数位
            if (size > 100) {
                result = "%.0fKB";
            }
        } else {
            // Below 1024, including zero and negative values, the raw count is printed, as in
            // "512B".
            result = "%dB";
            return String.format(result, sizeBytes);
        }
        // String.format uses the default locale, so the decimal separator may be a comma.
        return String.format(result, size);
    }

    /**
     * 格式化大小  不带单位
     * @param sizeBytes
     * @return 数值text 和 单位unit
     */
    public static SizeText formatSizeParts(long sizeBytes) {
        // Uses the same thresholds and rounding as formatSize but keeps number and unit apart;
        // 1536 bytes gives text "1.5" and unit "KB".
        SizeText sizeText = new SizeText();
        long k = 1024;
        long m = k * 1024;
        long g = m * 1024;
        float size ;
        String result ;
        if (sizeBytes >= g) {
            result = "%.1f";
            size = (float) sizeBytes / g;
            sizeText.setText(String.format(result, size));
            sizeText.setUnit("GB");
        } else if (sizeBytes >= m) {
            result = "%.1f";
            size = (float) sizeBytes / m;
            // 超过100MB只保留整数位
            if(size > 100){
                result = "%.0f";
            }
            sizeText.setText(String.format(result, size));
            sizeText.setUnit("MB");
        } else if (sizeBytes >= k) {
            result = "%.1f";
            size = (float) sizeBytes / k;
            // 超过100KB只保留整数位
            if (size > 100) {
                result = "%.0f";
            }
            sizeText.setText(String.format(result, size));
            sizeText.setUnit("KB");
        } else {
            result = "%d";
            sizeText.setText(String.format(result, sizeBytes));
            sizeText.setUnit("B");
        }

        return sizeText;

    }

    /**
     * Returns the number formatSize would print, before rounding and without a unit; 1536 gives
     * 1.5 and 500 gives 500.
     */
    public static float getScaledSize(long size){
        long k = 1024;
        long m = k * 1024;
        long g = m * 1024;
        if (size >= g) {
            return (float) size / g;
        } else if (size >= m) {
            return (float) size / m;
        } else if (size >= k) {
            return (float) size / k;
        } else {
            return size;
        }
    }

    /**
     * 标记扫描时间
     */
    public static void markScanTime(Context context){
        // Stamps come from System.currentTimeMillis, so they follow the device clock and can end
        // up ahead of it when the clock is set back.
        SharedPreferences.Editor editor = context.getSharedPreferences("CleanUpPreferences", Context.MODE_PRIVATE).edit();
        editor.putLong("LastScanTime", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * 落实扫描间隔
     */
    public static boolean isScanDue(Context context) {
        boolean isDue = false;
        SharedPreferences prefs = context.getSharedPreferences("CleanUpPreferences", Context.MODE_PRIVATE);
        // A missing stamp reads as 0, so the first check before any mark is due.
        long lastTime = prefs.getLong("LastScanTime", 0);
        long now = System.currentTimeMillis();
        long delta = now - lastTime;
        // The test is strict, so exactly one interval after the mark is not yet due.
        if (delta > CleanupConstants.Intervals.scanIntervalMillis) {
            isDue = true;
        } else if (now < lastTime) {
            CleanupUtils.markScanTime(context);
        }
        return isDue;
    }


    /**
     * 标记内存优化更新时间
     */
    public static void markMemoryNotifyTime(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences("CleanUpPreferences", Context.MODE_PRIVATE).edit();
        editor.putLong("LastMemoryNotifyTime", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * 落实内存优化间隔
     */
    public static boolean isMemoryNotifyDue(Context context){
        boolean isDue = false;
        SharedPreferences sp = context.getSharedPreferences("CleanUpPreferences", Context.MODE_PRIVATE);
        long lastTime = sp.getLong("LastMemoryNotifyTime", 0);
        long now = System.currentTimeMillis();
        long dlt = now - lastTime;
        // Same rule as isScanDue, using the memory notice interval of three days.
        if (dlt > CleanupConstants.Intervals.memoryNotifyIntervalMillis) {
            isDue = true;
        } else if (now < lastTime) {
            CleanupUtils.markMemoryNotifyTime(context);
        }
        return isDue;
    }

    /**
     * 标记垃圾模块更新时间
     */
    public static void markUpdateTime(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences("CleanUpPreferences", Context.MODE_PRIVATE).edit();
        editor.putLong("LastUpdateTime", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * 落实垃圾模块更新间隔
     */
    public static boolean isUpdateDue(Context context){
        boolean isDue = false;
        SharedPreferences prefs = context.getSharedPreferences("CleanUpPreferences", Context.MODE_PRIVATE);
        long lastTime = prefs.getLong("LastUpdateTime", 0);
        long now = System.currentTimeMillis();
        long dlt = now - lastTime;
        // Same rule as isScanDue, using the update interval.
        if (dlt > CleanupConstants.Intervals.updateIntervalMillis) {
            isDue = true;
        } else if (now < lastTime) {
            CleanupUtils.markUpdateTime(context);
        }
        return isDue;
    }

    /**
     * 标记清理时间
     */
    public static void markCleanTime(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences("CleanUpPreferences", Context.MODE_PRIVATE).edit();
        editor.putLong("LastCleanTime", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * 落实清理间隔
     */
    public static boolean isCleanDue(Context context) {
        boolean isDue = false;
        long lastCleanTime = context.getSharedPreferences("CleanUpPreferences", Context.MODE_PRIVATE).getLong("LastCleanTime", 0);
        long now = System.currentTimeMillis();
        long delta = now - lastCleanTime;
        // Same rule as isScanDue, using the five-minute clean interval.
        if (delta > CleanupConstants.Intervals.cleanIntervalMillis) {
            isDue = true;
        } else if (now < lastCleanTime) {
            CleanupUtils.markCleanTime(context); //重置清理时间
        }
        return isDue;
    }

    /**
     * 标记是否清理完成标记
     */
    public static void setCleanFinished(Context context,boolean isFinished){
        SharedPreferences.Editor editor = context.getSharedPreferences("CleanUpPreferences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("IsCleanFinished",isFinished);
        editor.apply();
    }

    /**
     * 获取是否清理完成标记
     * @return
     */
    public static boolean isCleanFinished(Context context){
        // Defaults to true when never written, so before any call to setCleanFinished this reads
        // as finished.
        return context.getSharedPreferences("CleanUpPreferences",Context.MODE_PRIVATE).getBoolean("IsCleanFinished",true);
    }

    /**
     * 标记非首次启动标记
     */
    public static void markNotFirstStart(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences("CleanUpPreferences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("IsFirstStart",false);
        editor.apply();
    }

    /**
     * 获取是否首次启动标记
     */
    public static boolean isFirstStart(Context context){
        // Stays true until markNotFirstStart has run.
        return context.getSharedPreferences("CleanUpPreferences",Context.MODE_PRIVATE).getBoolean("IsFirstStart",true);
    }


    /**
     * 设置垃圾更新状态
     */
    public static void setRubbishUpdateState(Context context,boolean isUpdating){
        SharedPreferences.Editor editor = context.getSharedPreferences("CleanUpPreferences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("RubbishUpdateState",isUpdating);
        editor.apply();
    }

    public static boolean isRubbishUpdateState(Context context){
        // Also defaults to true when never written.
        return context.getSharedPreferences("CleanUpPreferences",Context.MODE_PRIVATE).getBoolean("RubbishUpdateState",true);
    }

    /**
     * 加载已安装应用图标
     * @param packageName
     * @return
     */
    public static Drawable loadAppIcon(String packageName, Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // Throws NameNotFoundException for a package that is not installed; this is caught,
            // and null is returned.
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return info.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 加载apk文件图标
     * @param filePath apk文件完整路径
     * @return
     */
    public static Drawable loadApkIcon(String filePath,Context context) {
        PackageManager pm = context.getPackageManager();
        // Reads the archive without installing it; null means the file could not be parsed as a
        // package.
        PackageInfo info = pm.getPackageArchiveInfo(filePath,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // Points the ApplicationInfo at the archive so the icon resources are loaded from that
            // file.
            appInfo.sourceDir = filePath;
            appInfo.publicSourceDir = filePath;
            return pm.getApplicationIcon(appInfo);
        }
        return null;

    }

    /**
     * 网络连接状态
     * @return true-可用 false-不可用
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean retVal = false;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mMobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // A connected Wi-Fi network gives true. Otherwise the mobile network's isAvailable
            // decides, and that can be true without a connection. A null context, or no info for
            // either network type, gives false.
            if (mWifiInfo != null && mWifiInfo.getState() == NetworkInfo.State.CONNECTED) {
                retVal = mWifiInfo.isConnected();
            } else if (mMobileInfo != null) {
                retVal = mMobileInfo.isAvailable();
            } else {
                retVal = false;
            }
        }
        return retVal;
    }

    /**
     * 删除媒体文件
     *
     * @param context
     * @param filePaths 媒体文件全路径
     */
    public static void deleteMediaFiles(Context context, Set<String> filePaths) {
        // Passes the same set of paths on to MediaStoreUtils.
        MediaStoreUtils.deleteFromMediaStore(context, filePaths);
    }
}
