/*
 * Tunable values for the cleanup feature: millisecond intervals between updates, scans, memory
 * notices and cleans, plus a storage byte threshold and two ratios.
 */
package com.bravimex.smartassist.features.cleanup.util;

/**
 * 清理模块相关常量
 */

public class CleanupConstants {

    public static class Intervals {

        public static long updateIntervalMillis = 1000 * 60 * 60 * 24;  //更新间隔时间
        public static long scanIntervalMillis = 1000 * 60 * 60 * 24;  //垃圾扫描间隔时间
        public static long memoryNotifyIntervalMillis = 1000 * 60 * 60 * 24 * 3;  //内存通知间隔时间
        public static long cleanIntervalMillis = 1000 * 60 * 5;  //清理间隔时间
        /**
         * One GiB, which still fits in the int product.
         */
        public static long storageThresholdBytes = 1024 * 1024 * 1024;
        public static float warnRatio = 0.2f;
        public static float lowRatio = 0.1f;

    }

}
