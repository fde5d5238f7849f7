package com.bravimex.jwt;

import com.bravimex.smartassist.base.log.LogUtil;

/**
 * Log output of the jwt client, through the app's LogUtil.
 */
public class Logger {

	public static void debug(String tag, String format, Object... args) {
		LogUtil.logDebug(tag, args.length == 0 ? format : String.format(format, args));
	}

	public static void error(String tag, String msg) {
		LogUtil.logError(tag, msg);
	}
}
