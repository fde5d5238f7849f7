/*
 * Reacts to package broadcasts, but only once the privacy agreement is accepted. On an install it
 * queues a scan of that one package through VirusJobService, and on a full removal it deletes that
 * package's category-0 records from VirusRecordStore. Which install action counts depends on
 * SimpleMenuProvider's pre-install time: the standard ACTION_PACKAGE_ADDED when it is zero, and
 * "ape.intent.action.PACKAGE_ADDED" otherwise.
 */
package com.bravimex.smartassist.features.virusclean.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bravimex.smartassist.features.main.menu.SimpleMenuProvider;
import com.bravimex.smartassist.features.main.privacyclause.PrivacyAgreement;
import com.bravimex.smartassist.features.virusclean.database.VirusRecordStore;
import com.bravimex.smartassist.features.virusclean.service.VirusJobService;

import tmsdk.common.TMSBootReceiver;

public class VirusCleanReceiver extends TMSBootReceiver {
	@Override
	public void doOnRecv(Context context, Intent intent) {
		// The base TMSBootReceiver handling runs first, so it happens even when the checks below
		// return early.
		super.doOnRecv(context, intent);
		if (intent == null || intent.getAction() == null || !PrivacyAgreement.initIfAccepted(context)) {
			return;
		}
		String action = intent.getAction();
		if (SimpleMenuProvider.getPreInstallTime(context) == 0) {
			if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
				handlePackageAdded(context, intent);
			}
		} else {
			if (action.equals("ape.intent.action.PACKAGE_ADDED")) {
				handlePackageAdded(context, intent);
			}
		}
		if (action.equals(Intent.ACTION_PACKAGE_FULLY_REMOVED)) {
			String dataStr = intent.getDataString();
			// "package:" is eight characters, so the length check guarantees a non-empty name; for
			// example "package:com.x" yields "com.x".
			if (dataStr != null && dataStr.length() > 8) {
				// strip the "package:" scheme
				String pkgName = dataStr.substring(8);
				VirusRecordStore.getInstance(context).deleteByPackageAndCategory(pkgName, 0);
			}
		}
	}

	private void handlePackageAdded(Context context, Intent intent) {
		String dataStr = intent.getDataString();
		if (dataStr != null && dataStr.length() > 8) {
			// strip the "package:" scheme
			String pkgName = dataStr.substring(8);
			// getPackageInfo throws if the package is not installed, which skips the scheduling
			// below.
			try {
				String path = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_META_DATA).applicationInfo.publicSourceDir;
				// Event 1 is the single-package scan branch of VirusJobService.onStartJob, and the
				// package name travels there under "extra_package_path".
				VirusJobService.scheduleJobForPath(context, 1, pkgName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
