/*
 * call() does all the work on the calling thread. It puts the APK at upgrade/<version>.apk under
 * the app's external files directory and copies the response body into it in 8 KB reads. Each
 * change in the whole percentage goes to showProgress, which feeds the optional ProgressCallback
 * and, unless silent, one notification. Every error path goes through failed: onFailure gets the
 * HTTP status when the server does not answer 200, or -1 for any exception.
 */
package com.common.upgrade.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.common.upgrade.bean.UpgradeInfo;
import com.common.upgrade.callback.ProgressCallback;
import com.common.upgrade.receiver.DownloadCompleteReveiver;
import com.common.upgrade.utils.UpgradeLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Downloads the new version's APK, showing its progress, then hands the file to
 * DownloadCompleteReveiver. The result is the file, or null when the download failed.
 */
public class DownloadTask implements Callable<File> {
    /**
     * A fixed ID, so each progress update replaces the same notification instead of adding a new
     * one.
     */
    private static final int NOTIFICATION_ID = 0x55AA;

    private final Context context;
    private final UpgradeInfo upgradeInfo;
    private final boolean showNotification;
    private final ProgressCallback progressCallback;
    private final boolean silent;

    public DownloadTask(Context context, UpgradeInfo upgradeInfo, boolean showNotification,
                        ProgressCallback progressCallback, boolean silent) {
        // The task keeps the application context rather than the caller's, so a running download
        // holds no reference to an Activity.
        this.context = context.getApplicationContext();
        this.upgradeInfo = upgradeInfo;
        // silent wins over showNotification, so a silent download never posts a notification even
        // when one was requested.
        this.showNotification = showNotification && !silent;
        this.progressCallback = progressCallback;
        this.silent = silent;
    }

    @Override
    public File call() {
        // With version "2.1" the target is upgrade/2.1.apk, and an earlier download of the same
        // version is overwritten.
        File file = new File(context.getExternalFilesDir(null), "upgrade/" + upgradeInfo.getVersion() + ".apk");
        // If the folder cannot be created, opening the output below throws and the task ends in
        // failed(-1).
        file.getParentFile().mkdirs();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(upgradeInfo.getUrl()).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                int code = connection.getResponseCode();
                connection.disconnect();
                return failed(code);
            }
            // This is -1 when the server sends no length; every step then reports 0 until the
            // final 100.
            long total = connection.getContentLength();
            long done = 0;
            // Starting at -1 forces an update on the first chunk, even at 0%.
            int shown = -1;
            InputStream in = connection.getInputStream();
            OutputStream out;
            try {
                out = new FileOutputStream(file);
            } catch (Exception e) {
                in.close();
                throw e;
            }
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // The long arithmetic keeps large files from overflowing. For 20000 bytes read
                    // as 8192, 8192 and 3616, this gives 40, 81 and 100.
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != shown) {
                        shown = progress;
                        showProgress(progress);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (Exception e) {
            UpgradeLogger.getInstance().error("DownloadTask", "download failed: " + e);
            return failed(-1);
        }
        // This is sent unconditionally. With a known length, 100 may arrive twice; with an unknown
        // length, it is the only step above 0.
        showProgress(100);
        context.sendBroadcast(new Intent(context, DownloadCompleteReveiver.class)
                .putExtra(DownloadCompleteReveiver.EXTRA_FILE, file.getAbsolutePath()));
        return file;
    }

    private void showProgress(int progress) {
        if (progressCallback != null) {
            progressCallback.onProgress(progress);
        }
        if (showNotification) {
            Notification notification = new Notification.Builder(context)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle(upgradeInfo.getVersion())
                    .setProgress(100, progress, false)
                    .build();
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Returning null lets call() report and end in one statement.
     */
    private File failed(int code) {
        if (progressCallback != null) {
            progressCallback.onFailure(code);
        }
        return null;
    }
}
