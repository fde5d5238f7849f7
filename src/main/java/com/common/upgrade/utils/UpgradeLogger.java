/*
 * One shared instance forwards info, debug and error messages to the matching LogUtil call while
 * its enabled flag allows. The flag starts true and changes only through setEnabled. init just
 * loads LogUtil's switch from the context and leaves the flag alone.
 */
package com.common.upgrade.utils;

import android.content.Context;

import com.bravimex.smartassist.base.log.LogUtil;

/**
 * The upgrade library's log, written through the app's LogUtil while enabled.
 */
public class UpgradeLogger {
    private static final UpgradeLogger INSTANCE = new UpgradeLogger();
    private boolean enabled = true;

    public static UpgradeLogger getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        LogUtil.loadSwitch(context);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void info(String tag, String msg) {
        if (enabled) {
            LogUtil.logInfo(tag, msg);
        }
    }

    public void debug(String tag, String msg) {
        if (enabled) {
            LogUtil.logDebug(tag, msg);
        }
    }

    public void error(String tag, String msg) {
        if (enabled) {
            LogUtil.logError(tag, msg);
        }
    }
}
