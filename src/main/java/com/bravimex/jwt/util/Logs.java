package com.bravimex.jwt.util;

import com.bravimex.smartassist.base.log.LogUtil;

/**
 * Debug log of the jwt configuration, through the app's LogUtil.
 */
public class Logs {

	public static void debug(String tag, String msg) {
		LogUtil.logDebug(tag, msg);
	}
}
