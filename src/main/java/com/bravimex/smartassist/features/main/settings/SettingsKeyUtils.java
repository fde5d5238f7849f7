/*
 * Reads the app's settings from the default shared preferences and works out device-dependent
 * defaults. Each getter looks up one key with a fallback value. For the residue-storage and
 * remaining-memory keys, that fallback is a sentinel meaning nothing is stored yet, and the value
 * is then chosen from total storage (StatFs on external storage) or total RAM (/proc/meminfo). The
 * settings fragment seeds its lists from these getters and finds its preferences by the same key
 * strings.
 */
package com.bravimex.smartassist.features.main.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;

import com.bravimex.smartassist.base.log.LogUtil;

import java.io.BufferedReader;
import java.io.FileReader;

public class SettingsKeyUtils {
    private static final String DEFAULT_SETTINGS_GARBAGE_CLEAN_SIZE = "0";
    /**
     * "-2" is a sentinel rather than a real choice: whenever getResidueStorageSetting reads it
     * back, it returns a size-based value instead.
     */
    private static final String DEFAULT_SETTINGS_GARBAGE_CLEAN_RESIDUE_STORAGE = "-2";
    private static final String DEFAULT_SETTINGS_INTELLIGENT_FREEZING_TIME = "1";
    private static final String DEFAULT_SETTINGS_INTELLIGENT_FREEZING_AUTO = "false";
    private static final boolean DEFAULT_SETTINGS_INTELLIGENT_ACCELRATION = true;
    /**
     * "-1" plays the same role for getRemainingMemoryPercentageSetting, which then returns a value
     * based on RAM.
     */
    private static final String DEFAULT_SETTINGS_REMAINING_MEMEORY_PERCENTAGE = "-1";


    /**
     * 获取设备ROM总容量(KB)
     */
    public static long getTotalStorageKb() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = statFs.getBlockSizeLong();
        long blockCount = statFs.getBlockCountLong();
        // Block size times block count gives bytes, and dividing by 1024 gives KB. For example,
        // 4096-byte blocks × 8,388,608 blocks = 34,359,738,368 bytes = 33,554,432 KB.
        return blockSize * blockCount /1024;
    }

    /**
     * 获取垃圾清理Size项配置
     * @return 配置值
     */
    public static String getGarbageSizeSetting(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("key_settings_garbageclean_size",
                DEFAULT_SETTINGS_GARBAGE_CLEAN_SIZE);
    }

    /**
     * 获取垃圾清理内部存储缓存配置
     * @return 非默认值：配置值
     *           默认值：存储总容量 >= 16GB:10,其他:20;
     */
    public static String getResidueStorageSetting(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String settings = sharedPreferences.getString("key_settings_garbageclean_residue_storage",
                DEFAULT_SETTINGS_GARBAGE_CLEAN_RESIDUE_STORAGE);
        // Only the unset sentinel is replaced, and any stored choice is returned as it is.
        // 16777216 KB is 16 GB (16 × 1024 × 1024), so a 32 GB device gets "10" and an 8 GB one
        // gets "20".
        if (DEFAULT_SETTINGS_GARBAGE_CLEAN_RESIDUE_STORAGE.equals(settings)) {
            long romSize = getTotalStorageKb();
            LogUtil.logWarn("SettingsKeyUtils", "getSettingsResidueStorage systemSize:" + romSize);
            if (romSize >= 16777216L) {
                return "10";
            } else {
                return "20";
            }
        }
        return settings;
    }

    /**
     * 获取智能冻结自动配置
     * @return 配置值
     */
    public static boolean isAutoFreezingEnabled(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("key_settings_intelligent_freezing_auto",
                Boolean.valueOf(DEFAULT_SETTINGS_INTELLIGENT_FREEZING_AUTO).booleanValue());
    }

    /**
     * 获取未使用配置
     * @return 配置值
     */
    public static String getNotUsedTimeSetting(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("key_settings_applications_not_used_time",
                DEFAULT_SETTINGS_INTELLIGENT_FREEZING_TIME);
    }

    /**
     * 获取智能加速配置
     * @return 配置值
     */
    public static boolean isIntelligentAccelerationEnabled(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("key_settings_intelligent_acceleration",
                DEFAULT_SETTINGS_INTELLIGENT_ACCELRATION);
    }

    /**
     * 设置智能加速配置
     */
    public static void setIntelligentAccelerationEnabled(Context context, boolean isEnabled) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("key_settings_intelligent_acceleration", isEnabled);
        editor.apply();
    }

    /**
     * 获取剩余内存百分比配置
     * @return 非默认值：配置值
     * 		   默认值：romSize > 2GB:20,其他:10
     */
    public static String getRemainingMemoryPercentageSetting(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String settings = sharedPreferences.getString("key_settings_remaining_memory_percentage",
                DEFAULT_SETTINGS_REMAINING_MEMEORY_PERCENTAGE);
        // The RAM threshold 2097152 KB is 2 GB and the test is strictly greater. A 3 GB device
        // (3145728 KB) gets "20", while exactly 2 GB gets "10". If meminfo could not be read,
        // getTotalMemoryKb returns 0 and the result is "10".
        if (DEFAULT_SETTINGS_REMAINING_MEMEORY_PERCENTAGE.equals(settings)) {
            long romSize = getTotalMemoryKb();
            LogUtil.logWarn("SettingsKeyUtils", "romSize:" + romSize);
            LogUtil.logWarn("SettingsKeyUtils", "romSize > ROM_2_GB:" + (romSize > 2097152L));
            if (romSize > 2097152L) {
                return "20";
            } else {
                return "10";
            }
        }
        return settings;
    }

    /**
     * 获取手机运行内存大小(KB)
     */
    public static long getTotalMemoryKb() {
        String path = "/proc/meminfo";
        String firstLine = null;
        long totalRam = 0L;
        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader bfReader = new BufferedReader(fileReader, 8192);
            // The first line of /proc/meminfo has the form "MemTotal:  3867004 kB", so splitting
            // on whitespace leaves the number at index 1, here 3867004.
            firstLine = bfReader.readLine().split("\\s+")[1];
            bfReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (firstLine != null) {
            totalRam = Long.valueOf(firstLine).longValue();
        }
        return totalRam;
    }

}
