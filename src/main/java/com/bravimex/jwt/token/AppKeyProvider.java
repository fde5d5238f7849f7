package com.bravimex.jwt.token;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The client's app key for the auth server, read from the application meta-data
 * "com.bravimex.jwt.APP_KEY" (null when absent).
 */
public class AppKeyProvider {

	public static String getAppKey(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString("com.bravimex.jwt.APP_KEY");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
