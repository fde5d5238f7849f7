package com.bravimex.smartassist.common.util;

/**
 * Build edition: this build is the overseas one.
 */
public class DeviceInfo {

    public static boolean isChinaVersion() {
        return false;
    }

    public static boolean isOverseasVersion() {
        return true;
    }
}
