/*
 * Handles a broadcast carrying a downloaded file path. It reports the finished download using
 * details stored earlier in static fields, then opens the installer unless silent mode is set.
 * setDownloadInfo must run before the broadcast for the report to happen, and this static state is
 * shared by every receiver instance.
 */
package com.common.upgrade.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.common.upgrade.bean.UpgradeInfo;
import com.common.upgrade.core.report.DownloadStatusReporter;
import com.bravimex.smartassist.features.upgrade.core.install.InstallManager;

/**
 * Told by DownloadTask that the new version's APK is downloaded: reports it and, unless the
 * download was silent, opens the installer for it.
 */
public class DownloadCompleteReveiver extends BroadcastReceiver {
    /**
     * Intent extra key holding the path of the downloaded file.
     */
    public static final String EXTRA_FILE = "file";

    /**
     * Static so that values given to the static setters reach whichever receiver instance handles
     * the broadcast.
     */
    private static UpgradeInfo upgradeInfo;
    private static DownloadStatusReporter reporter;
    private static boolean silentMode;

    public static void setDownloadInfo(UpgradeInfo info, DownloadStatusReporter statusReporter, boolean silent) {
        upgradeInfo = info;
        reporter = statusReporter;
        silentMode = silent;
    }

    /**
     * Changes only the install behaviour; the stored info and reporter stay as they were.
     */
    public static void setSilentMode(boolean silent) {
        silentMode = silent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String file = intent.getStringExtra(EXTRA_FILE);
        // With no stored info or reporter the report is skipped, but installation can still go
        // ahead.
        if (reporter != null && upgradeInfo != null) {
            reporter.reportDownload(false, upgradeInfo.getId(), upgradeInfo.getUrl(), upgradeInfo.getVersion());
        }
        // A broadcast without the file extra skips installation even when not silent.
        if (!silentMode && file != null) {
            InstallManager.getInstance().openInstaller(file, null, context);
        }
    }
}
