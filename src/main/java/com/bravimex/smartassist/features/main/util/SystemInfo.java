/*
 * Reports storage usage of the data partition and device memory. Storage sizes come back as
 * AppInfo pairs whose name holds the formatted number and whose path holds the unit. Each storage
 * getter reads StatFs afresh and passes the byte count to one of three formatters. The plain
 * formatter uses the default locale for display. The Localized formatter forces English so
 * getStorageUsedPercent can parse its output with Float.valueOf. The Detailed formatter picks the
 * unit from the size. Total memory is read from /proc/meminfo and available memory from
 * ActivityManager.
 */
package com.bravimex.smartassist.features.main.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.bravimex.smartassist.features.garbageclean.module.rubbish.AppInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * 系统存储信息辅助类，主要用于获取手机的存内存和储空间使用信息。
 *
 */

public class SystemInfo {

    /**
     * 返回总大小
     *
     * @return Total storage.
     */
    public static AppInfo getTotalStorage() {
        final StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        final long blockSize = fs.getBlockSizeLong();
        // Block count times block size, computed with the long getters so large partitions do not
        // overflow.
        final long totalSize = fs.getBlockCountLong() * blockSize;
        return formatStorageSizeLocalized(totalSize);
    }

    /**
     * 显示总大小
     *
     * @return Total storage.
     */
    public static AppInfo getTotalStorageDisplay() {
        final StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        final long blockSize = fs.getBlockSizeLong();
        final long totalSize = fs.getBlockCountLong() * blockSize;
        return formatStorageSize(totalSize);
    }

    /**
     * 获取已经使用的存储空间。
     *
     * @return Used storage.
     */
    public static AppInfo getUsedStorage() {
        final StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        final long blockSize = fs.getBlockSizeLong();
        // Used space is the total minus the blocks available to apps, so any blocks the file
        // system reserves count as used.
        final long usedSize =
                fs.getBlockCountLong() * blockSize - fs.getAvailableBlocksLong() * blockSize;
        // English-locale output so getStorageUsedPercent can parse the number back.
        return formatStorageSizeLocalized(usedSize);
    }

    /**
     * 获取已经使用的存储空间。
     *
     * @return Used storage.
     */
    public static AppInfo getUsedStorageDisplay() {
        final StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        final long blockSize = fs.getBlockSizeLong();
        final long usedSize =
                fs.getBlockCountLong() * blockSize - fs.getAvailableBlocksLong() * blockSize;
        return formatStorageSize(usedSize);
    }

    /**
     * 获取已经使用的存储空间百分比。
     *
     * @return Used storage percent.
     */
    public static int getStorageUsedPercent() {
        AppInfo sizeInfo = getTotalStorage();

        // Both strings come from the English-locale formatter, so their decimal point is a dot
        // that Float.valueOf accepts; default-locale output such as "48,00" would not parse.
        float usedStorage = Float.valueOf(getUsedStorage().getName());
        float totalStorage = Float.valueOf(sizeInfo.getName());

        // Equal values short-circuit to 100; otherwise the ratio is truncated, e.g. 48.00 of 64.00
        // gives 75 and 63.99 of 64.00 gives 99.
        int storageUsedPercent =
                (usedStorage == totalStorage ? 100 : (int) ((usedStorage * 100) / totalStorage));
        return storageUsedPercent;
    }

    /**
     * 根据存储空间的大小，返回字符串信息。
     *
     * @param size Storage size.
     * @return Storage size information.
     */
    public static AppInfo formatStorageSize(long size) {
        final long KBYTE = 1024;
        final long MBYTE = KBYTE * KBYTE;
        final long GBYTE = KBYTE * MBYTE;

        AppInfo sizeInfo = new AppInfo();
        // Default unit is GB
        sizeInfo.setPath("GB");
        // Sizes of 1 MiB or more are expressed in GB with two decimals, e.g. 68,719,476,736 bytes
        // gives "64.00" GB and 536,870,912 bytes gives "0.50" GB. Smaller sizes drop to KB, then
        // to B.
        if (size >= GBYTE) {
            sizeInfo.setName(String.format("%.2f", (float) size / GBYTE));
        } else if (size >= MBYTE) {
            sizeInfo.setName(String.format("%.2f", (float) size / GBYTE));
        } else if (size >= KBYTE) {
            float newSize = (float) size / KBYTE;
            String format;
            // Above 100 KB decimals are dropped: 512,000 bytes is 500 KB and prints "500", while
            // 2,048 bytes prints "2.00".
            if (newSize > 100.0f) {
                format = "%.0f";
            } else {
                format = "%.2f";
            }
            sizeInfo.setName(String.format(format, newSize));
            sizeInfo.setPath("KB");
        } else {
            // Below 1 KiB the raw byte count is printed as an integer.
            sizeInfo.setName(String.format("%d", size));
            sizeInfo.setPath("B");
        }
        return sizeInfo;
    }

    /**
     * 强制用English locale显示
     */
    public static AppInfo formatStorageSizeLocalized(long size) {
        final long KBYTE = 1024;
        final long MBYTE = KBYTE * KBYTE;
        final long GBYTE = KBYTE * MBYTE;

        // Same thresholds and units as formatStorageSize; only the locale of the number differs.
        AppInfo sizeInfo = new AppInfo();
        // Default unit is GB
        sizeInfo.setPath("GB");
        if (size >= GBYTE) {
            sizeInfo.setName(String.format(Locale.ENGLISH, "%.2f", (float) size / GBYTE));
        } else if (size >= MBYTE) {
            sizeInfo.setName(String.format(Locale.ENGLISH, "%.2f", (float) size / GBYTE));
        } else if (size >= KBYTE) {
            float newSize = (float) size / KBYTE;
            String format;
            if (newSize > 100.0f) {
                format = "%.0f";
            } else {
                format = "%.2f";
            }
            sizeInfo.setName(String.format(Locale.ENGLISH, format, newSize));
            sizeInfo.setPath("KB");
        } else {
            sizeInfo.setName(String.format(Locale.ENGLISH, "%d", size));
            sizeInfo.setPath("B");

        }

        return sizeInfo;
    }


    /**
     * 带一位小数和合适单位的大小信息
     */
    public static AppInfo formatStorageSizeDetailed(long size) {
        final long KBYTE = 1024;
        final long MBYTE = KBYTE * KBYTE;
        final long GBYTE = KBYTE * MBYTE;

        AppInfo sizeInfo = new AppInfo();
        // Moves to the next unit once the value would exceed 1000 in the current one, and shows
        // one decimal up to 100 and none above.
        if (size >= GBYTE) {
            sizeInfo.setName(String.format("%.1f", (float) size / GBYTE));
            sizeInfo.setPath("GB");
        } else if (size >= MBYTE) {
            float newSize = (float) size / MBYTE;
            String format;
            if (newSize > 100.0f) {
                format = "%.0f";
            } else {
                format = "%.1f";
            }
            sizeInfo.setName(String.format(format, newSize));
            sizeInfo.setPath("MB");

            // Between 1000 and 1024 MiB the value is rewritten in GB: 1,073,000,000 bytes is about
            // 1023 MB and becomes "1.0" GB.
            if (newSize > 1000.0f) {
                sizeInfo.setName(String.format("%.1f", (float) size / GBYTE));
                sizeInfo.setPath("GB");
            }
        } else if (size >= KBYTE) {
            float newSize = (float) size / KBYTE;
            String format;
            if (newSize > 100.0f) {
                format = "%.0f";
            } else {
                format = "%.1f";
            }
            sizeInfo.setName(String.format(format, newSize));
            sizeInfo.setPath("KB");
            // The same applies between 1000 and 1024 KiB: 1,030,000 bytes is about 1005.9 KB, so
            // it prints "1.0" MB.
            if (newSize > 1000.0f) {
                float newSize2 = (float) size / MBYTE;
                String format2;
                if (newSize2 > 100.0f) {
                    format2 = "%.0f";
                } else {
                    format2 = "%.1f";
                }
                sizeInfo.setName(String.format(format2, newSize2));
                sizeInfo.setPath("MB");
            }
        } else {
            sizeInfo.setName(String.format("%d", size));
            sizeInfo.setPath("B");
        }
        return sizeInfo;
    }

    /**
     * 提供一个latest updated Summary
     */
    public static String getStorageSummary() {
        // Both numbers come from the default-locale formatter and only the total's unit is
        // appended, giving e.g. "48.00/64.00(GB)".
        AppInfo usedStorageInfo = getUsedStorageDisplay();
        AppInfo totalAppInfo = getTotalStorageDisplay();
        StringBuilder sb = new StringBuilder();
        sb.append(usedStorageInfo.getName());
        sb.append("/");
        sb.append(totalAppInfo.getName());
        sb.append("(");
        sb.append(totalAppInfo.getPath());
        sb.append(")");
        return (sb.toString());
    }

    /**
     * 获取已经使用的内存百分比。
     *
     * @param context Activity context.
     * @return Used memory percent.
     */
    public static int getMemoryUsedPercent(Context context) {
        long totalMem = getTotalMemory(context);
        long freeMem = getAvailableMemory(context);
        // Share of total memory not reported as available, truncated by integer math; e.g. 4 GiB
        // total with 1 GiB available gives 75.
        return (int) ((totalMem - freeMem) * 100 / totalMem);
    }

    /**
     * 获取系统总内存。
     *
     * @param context Activity context.
     * @return Total memory size.
     */
    public static long getTotalMemory(Context context) {
        long totalMem = 0;
        try {
            FileReader memFileReader = new FileReader("/proc/meminfo");
            BufferedReader memBufferedReader = new BufferedReader(memFileReader, 2048);
            // Only the first line of /proc/meminfo is read, and the kernel puts the MemTotal entry
            // there.
            String memLine = memBufferedReader.readLine();
            if (null != memLine) {
                String leftTotalMem = memLine.substring(memLine.indexOf("MemTotal:"));
                memBufferedReader.close();
                // Strips every non-digit, so a line like "MemTotal: 3882124 kB" yields 3882124,
                // then multiplies by 1024L in long arithmetic because the value is in kB.
                totalMem = Integer.parseInt(leftTotalMem.replaceAll("\\D+", "")) * 1024L;
            } else {
                memBufferedReader.close();
                totalMem = 0;
            }
        } catch (IOException e) {
            // On a read error the total stays 0.
            e.printStackTrace();
        }
        return totalMem;
    }

    /**
     * 获取系统可以使用的内存。
     *
     * @param context Activity context.
     * @return Free memory size.
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is in bytes, which matches the byte total from getTotalMemory.
        return mi.availMem;
    }
}
