package com.bravimex.smartassist.features.garbageclean.module.cleanup;

/**
 * Clean config
 *
 */
public class CleanupConfig {
    /**
     * Time intervals and size thresholds
     */
    public static class Intervals {
        /**
         * Refresh interval
         */
        public static long updateIntervalMs = 10 * 60 * 1000L;

        /**
         * Scan interval
         */
        public static long scanIntervalMs = 10 * 60 * 1000L;

        /**
         * The interval between memory notifications
         */
        public static long memoryNotifyIntervalMs = 24 * 60 * 60 * 1000L;

        /**
         * The time interval of the next cleaning
         */
        public static long cleanIntervalMs = 5 * 60 * 1000L;

        /**
         * Binary units: 1024L * 1024 * 1024 = 1,073,741,824 bytes. The L keeps each product in
         * long.
         */
        public static long largeFileSizeBytes = 1024L * 1024 * 1024;

        public static long smallFileSizeBytes = 50L * 1024 * 1024;

        public static long mediumFileSizeBytes = 100L * 1024 * 1024;

        public static long largeCacheSizeBytes = 200L * 1024 * 1024;

        public static long minFileSizeBytes = 10L * 1024 * 1024;

        /**
         * Ratios are fractions of a whole: 0.2F means 20%, 0.1F means 10%.
         */
        public static float residueRatioHigh = 0.2F;

        public static float residueRatioLow = 0.1F;

    }
}
