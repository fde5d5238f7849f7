package com.bravimex.smartassist.features.phonecooling;

import android.os.SystemClock;

import com.bravimex.smartassist.base.log.LogUtil;

/**
 * phone cooling utils
 */
public class PhoneCoolingUtils {
    private static final String TAG = "PhoneCoolingUtils";
    private static long lastCoolingTime = 0;
    /**
     * record the cooling time
     */
    public static void recordStartTime() {
        // elapsedRealtime counts from boot, sleep included, so the interval is unaffected by
        // wall-clock changes.
        lastCoolingTime = SystemClock.elapsedRealtime();
    }

    /**
     * if is start phone cooling
     * @return is start phone cooling or not
     */
    public static boolean isCooldownExpired() {
        long currentTime = SystemClock.elapsedRealtime();
        // lastCoolingTime starts at 0, so before any recordStartTime this measures uptime. It then
        // reports expired once the device has been up more than 2 min.
        long sub = Math.abs(currentTime - lastCoolingTime);
        LogUtil.logWarn(TAG, "isStartPhoneCooling sPhoneCoolingTime:" + lastCoolingTime);
        LogUtil.logWarn(TAG, "isStartPhoneCooling currentTime:" + currentTime);
        LogUtil.logWarn(TAG, "isStartPhoneCooling currentTime - lastScanTime:" + sub);
        return sub > 120000; //2min
    }

}
