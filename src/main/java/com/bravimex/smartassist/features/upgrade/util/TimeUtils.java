/*
 * Formats timestamps relative to the local start of today, and detects a tap that comes within 500
 * ms of the last recorded one.
 */
package com.bravimex.smartassist.features.upgrade.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * 时间相关工具类
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtils {

    /**
     * 格式化时间：今天只显示时分，昨天、前天加前缀，更早显示完整日期
     */
    public static String formatTime(long ms) {
        // New formatters are made on each call, so callers never share a SimpleDateFormat, which
        // is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat todayFormat = new SimpleDateFormat("HH:mm");
        long curDate = System.currentTimeMillis();
        // Start of the current day in local time: epoch ms minus its zone-shifted remainder modulo
        // 86,400,000. Example: in UTC, now = 90,000,000 gives 86,400,000.
        long curMorningTime = curDate - (curDate + TimeZone.getDefault().getOffset(curDate)) % (24 * 60 * 60 * 1000);
        // Seconds from ms back to today's local midnight. Example: 3,600 (one hour before
        // midnight) gives "昨天" plus HH:mm, 90,000 gives "前天" plus HH:mm, and 200,000 gives the
        // full date. Any time at or after midnight, future times included, gives only HH:mm.
        long intervalTime = (curMorningTime - ms) / 1000;

        if (intervalTime <= 0) {
            return todayFormat.format(ms);
        } else if (intervalTime > 0 && intervalTime <= (24 * 60 * 60)) {
            return "昨天" + todayFormat.format(ms);
        } else if (intervalTime > (24 * 60 * 60) && intervalTime <= (48 * 60 * 60)) {
            return "前天" + todayFormat.format(ms);
        } else {
            return format.format(ms);
        }
    }


    /**
     * Static, so all callers share one last-tap time.
     */
    private static long lastClickTime;
    public static boolean isDoubleClick() {
        boolean flag = false;
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        // A detected double click does not update lastClickTime, so taps at 0, 300 and 600 ms give
        // false, true, false, and the third tap records 600.
        if (timeD > 0 && timeD < 500) {
            flag = true;
        } else {
            lastClickTime = currentTime;
        }
        return flag;
    }

}
