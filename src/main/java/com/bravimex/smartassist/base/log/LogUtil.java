/*
 * Gates Android Log output behind per-level static flags, which all start off because
 * isDefaultEnabled returns false. loadSwitch reads a boolean from the "log.pref" preferences and
 * passes it to setLogEnabled, which sets every flag to the same value. Each log method returns the
 * Log call's result when its flag is set and -10086 otherwise. All of them write through Log.e.
 */
package com.bravimex.smartassist.base.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class LogUtil {
	private static final String BASE_LOG = "log.pref";
	private static final String SWITCH = "log_switch";
	
	private static boolean enabled = isDefaultEnabled();
	private static boolean verboseEnabled = enabled;
	private static boolean errorEnabled = enabled;
	private static boolean warnEnabled = enabled;
	private static boolean infoEnabled =enabled;
	
	private static boolean debugEnabled=enabled;
	
	public static void loadSwitch(Context ctx) {
		// Until this or setLogEnabled(true) runs, every log method returns -10086 without writing
		// anything.
		setLogEnabled(readSwitch(ctx));
	}
	public static int logError(String tag, String msg) {
		return errorEnabled == true ? Log.e(tag, msg) : -10086;
	}

	public static int logWarn(String tag, String msg) {
		return warnEnabled == true ? Log.e(tag, msg) : -10086;
	}
	
	public static int logError(String tag, String msg, Throwable tr) {
		return warnEnabled == true ? Log.e(tag, msg, tr) : -10086;
	}

	public static int logInfo(String tag, String msg) {
		return infoEnabled == true ? Log.e(tag, msg) : -10086;
	}

	public static int logWarn(String tag, String msg, Throwable tr) {
		return infoEnabled == true ? Log.e(tag, msg, tr) : -10086;
	}
	
	public static int logDebug(String tag, String msg) {
		return debugEnabled == true ? Log.e(tag, msg) : -10086;
	}
	
	public static int logInfo(String tag, String msg, Throwable tr) {
		return debugEnabled == true ? Log.e(tag, msg, tr) : -10086;
	}
	
	public static boolean isDefaultEnabled() {
		return false;
	}
	
	public static void setLogEnabled(boolean flag) {
		if(flag) {
			infoEnabled = debugEnabled = verboseEnabled = errorEnabled= warnEnabled = true;
		}
		else {
			// false turns every level off.
			verboseEnabled = errorEnabled= warnEnabled  = false;
			infoEnabled = debugEnabled = false;
		}
	}
	public static boolean readSwitch(Context ctx){
		SharedPreferences sp = ctx.getSharedPreferences(BASE_LOG, Context.MODE_PRIVATE);
        // A missing key yields true, so a fresh install logs once loadSwitch is called.
        return sp.getBoolean(SWITCH, true);
	}
	public static void saveSwitch(Context ctx, boolean flag){
		SharedPreferences sp = ctx.getSharedPreferences(BASE_LOG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(SWITCH, flag);
		// apply saves in the background and leaves the current flags unchanged. They follow the
		// new value only after the next loadSwitch.
		editor.apply();
	}
}
