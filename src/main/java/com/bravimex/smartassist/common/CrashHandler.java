/*
 * Process-wide hook for uncaught exceptions. It logs each crash with the app's version name, then
 * passes it to whatever default handler was installed before init.
 */
package com.bravimex.smartassist.common;

import android.content.Context;

import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.common.util.AppHelper;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler INSTANCE = new CrashHandler();
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Must run before any crash occurs. It saves the context for the version lookup and the
     * previous handler for chaining.
     */
    public void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtil.logInfo("CrashHandler", "uncaughtException(), versionName="
                + AppHelper.getVersionName(context), ex);
        // Chaining keeps the previous handler's usual crash behaviour; when there is none, this
        // method only logs.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

}
