/*
 * Reports free space on the data partition as a whole percentage of its blocks, rounded down; for
 * example, 250 available blocks out of 1000 gives 25.
 */
package com.bravimex.smartassist.features.onetap.garbage;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 存储管理类
 */

public class StorageUtil {
    public static int getDataFreePercent(Context context) {
        File file = Environment.getDataDirectory();
        StatFs statFs = new StatFs(file.getPath());
        long total = statFs.getBlockCountLong();
        long available = statFs.getAvailableBlocksLong();
        // Multiplying before the integer division keeps precision; dividing first would give 0
        // whenever any part of the partition is in use.
        int percent = (int) (available * 100 / total);
        return percent;
    }
}
