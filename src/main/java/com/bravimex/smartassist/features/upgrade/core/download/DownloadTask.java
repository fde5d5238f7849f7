/*
 * Downloads an upgrade package over HTTP into a storage file, resuming a partly written file when
 * the stored status allows, and reports status, total size and progress to a TaskListener through
 * one main-thread Handler shared by every task. A caller builds the task (or re-arms it with
 * init), gives it its Future through setFuture, and run() then performs the whole download;
 * isRunning and stop depend on that Future. cancel, stop and release set the volatile cancelled
 * flag and abort the in-flight HttpGet from another thread, which ends the read loop. Each status
 * passes through postStatus, which writes it back into the UpgradeInfo2 and, for code 5, removes
 * the task from DownloadManager and queues the install.
 */
package com.bravimex.smartassist.features.upgrade.core.download;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bravimex.smartassist.features.upgrade.core.data.AppUpdateHelper;
import com.bravimex.smartassist.features.upgrade.core.data.ApkStorage;
import com.bravimex.smartassist.features.upgrade.core.install.InstallManager;
import com.bravimex.smartassist.features.upgrade.core.monitor.UpgradeNotifier;
import com.bravimex.smartassist.features.upgrade.ui.model.UpgradeInfo2;
import com.bravimex.smartassist.features.upgrade.util.LogUtils;
import com.bravimex.smartassist.features.upgrade.util.NetworkUtils;
import com.bravimex.smartassist.features.upgrade.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class DownloadTask implements Runnable {
    /**
     * Task record: run() reads the URL, stored status and resume byte count from it, and
     * postStatus writes the new status and byte count back into it.
     */
    private UpgradeInfo2 taskInfo;
    /**
     * Kept in a field rather than a local so cancel, stop and the finally block can abort the
     * request from another thread; it stays null until run() builds it.
     */
    private HttpGet httpGet;
    /**
     * Can be null after release; the messages below still carry it, and the handler ignores a
     * message whose obj is null.
     */
    private TaskListener callback;
    /**
     * Both flags are volatile because the caller's thread writes them while the download thread
     * reads them between reads.
     */
    private volatile boolean cancelled = false;
    private volatile boolean detached = false;
    private Context context;
    private Future<Void> future;
    /**
     * totalSize is set once the response length is known, and downloadedSize counts bytes in the
     * file including any resumed offset; resume() replays both to a newly attached listener.
     */
    private long totalSize;
    private long downloadedSize;
    /**
     * Static, so every task posts to the same main-thread handler and the listener travels in
     * msg.obj; codes 3, 5, 6, 7 and 11 are forwarded as statuses, 100 as the total size and 200 as
     * progress.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                case 5:
                case 6:
                case 7:
                case 11:
                    if (msg.obj != null) {
                        TaskListener taskListener = (TaskListener)msg.obj;
                        taskListener.onStatusChanged(msg.what);
                    }
                    break;
                case 200:
                    if (msg.obj != null) {
                        TaskListener taskListener = (TaskListener)msg.obj;
                        // "count" is the bytes so far and "num" the total, matching the bundle
                        // built in postProgress.
                        taskListener.onProgress(msg.getData().getLong("count"), msg.getData().getLong("num"));
                    }
                    break;
                case 100:
                    if (msg.obj != null) {
                        TaskListener taskListener = (TaskListener)msg.obj;
                        taskListener.onSizeChanged(msg.getData().getLong("num"));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public DownloadTask(TaskListener taskListener, UpgradeInfo2 taskInfo, Context context) {
        init(taskListener, taskInfo, context);
    }

    /**
     * A null listener or task info keeps the previous one, so a reused task can be re-armed with
     * nulls; context must be non-null. Progress, flags and future are reset here but totalSize is
     * not.
     */
    public void init(TaskListener taskListener, UpgradeInfo2 taskInfo, Context context) {
        if (taskListener != null) {
            this.callback = null;
            this.callback = taskListener;
        }

        if (taskInfo != null) {
            this.taskInfo = null;
            this.taskInfo = taskInfo;
        }

        // Storing the application context means the task keeps no reference to an Activity passed
        // in.
        this.context = context.getApplicationContext();
        this.downloadedSize = 0L;
        this.cancelled = false;
        this.detached = false;
        this.future = null;
    }

    public void setCallback(TaskListener taskListener) {
        if (taskListener != null) {
            this.callback = null;
            this.callback = taskListener;
        }
    }

    /**
     * Replays the last known progress to the new listener, e.g. 2048 of 10000 bytes gives
     * onProgress(2048, 10000); nothing is sent while either value is still zero, or at all once
     * cancelled, since postProgress checks the flag.
     */
    public void resume(TaskListener taskListener) {
        if (taskListener != null) {
            this.setCallback(taskListener);
            if (this.downloadedSize > 0L && this.totalSize > 0L) {
                this.postProgress(this.downloadedSize, this.totalSize);
            }
        }
    }

    /**
     * detached makes later postStatus calls skip both the callback and the stored status update,
     * so a released task neither reports nor persists anything.
     */
    public void release() {
        this.detached = true;
        this.callback = null;
        if (this.isRunning()) {
            this.cancel();
        }
    }

    /**
     * Leaves the Future alone; run() checks the flag at several points, and the abort makes a
     * blocked execute or read throw, which the catch block reports as 6 because the flag is
     * already set.
     */
    public void cancel() {
        LogUtils.logInfo("DownloadTask", "cancelDownload");
        this.cancelled = true;
        if(httpGet != null && !httpGet.isAborted()) {
            try {
                httpGet.abort();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * While running this aborts the request like cancel; otherwise it cancels the Future without
     * interrupting, so a task that has not started yet never runs.
     */
    public void stop() {
        LogUtils.logInfo("DownloadTask", "stopDownload");
        cancelled = true;
        if (isRunning()) {
            if (httpGet != null && !httpGet.isAborted()) {
                try {
                    httpGet.abort();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (future != null) {
            future.cancel(false);
        }
    }

    /**
     * Returns false until setFuture has been called.
     */
    public boolean isRunning() {
        return future != null && !future.isDone() && !future.isCancelled();
    }

    public void setFuture(Future<Void> future) {
        this.future = future;
    }

    public Future<Void> getFuture() {
        return this.future;
    }

    /**
     * Checks the network and reports a failure when it is not available.
     */
    private boolean isNetworkAvailable() {
        // Posts status 7 when there is no network, and run() then returns before any request is
        // made.
        boolean res = true;
        if(!NetworkUtils.isNetworkAvailable(context)){
            postStatus(7);
            res = false;
        }

        return res;
    }

    /**
     * Builds the download url, replacing the "code" and "name" query values with the task's values.
     */
    private String buildUrl(UpgradeInfo2 taskInfo) {
        // Rewrites only the "code" and "name" query values by text replacement, e.g.
        // "...?code=A&name=B" with getFileSize 12 and getFilePath "x" becomes
        // "...?code=12&name=x"; an empty base gives "" and a query that cannot be read returns the
        // base unchanged.
        String url_tmp = taskInfo.getLocalPath();
        LogUtils.logInfo("DownloadTask", "download url --- " + url_tmp);
        String url = "";
        if (!StringUtils.isEmpty(url_tmp)) {
            Uri uri = Uri.parse(url_tmp);
            String code = null;
            String file = null;
            try {
                code = uri.getQueryParameter("code");
                file = uri.getQueryParameter("name");
            } catch (Exception e) {
                e.printStackTrace();
                return url_tmp;
            }

            if (!StringUtils.isEmpty(code)) {
                String newCode = String.valueOf(taskInfo.getFileSize());
                url_tmp = url_tmp.replace("?code=" + code, "?code=" + newCode).replace("&code=" + code, "&code=" + newCode);
            }
            if (!StringUtils.isEmpty(file)) {
                String newFile = taskInfo.getFilePath();
                url_tmp = url_tmp.replace("?name=" + file, "?name=" + newFile).replace("&name=" + file, "&name=" + newFile);
            }

            url = url_tmp;
        }
        return url;
    }

    @Override
    public void run() {
        // Default status for a null entity or an unexpected response code.
        int updateStatus = 7;
        RandomAccessFile output = null;
        BufferedInputStream input = null;

        try {
            // Check network
            if (!isNetworkAvailable()) {
                return;
            }

            if (cancelled) {
                // Cancel by user
                postStatus(6);
                return;
            }

            LogUtils.logInfo("DownloadTask", "app download --- " + taskInfo.getUrl());
            // The task's version code field holds the stored status, since postStatus writes each
            // status there with setVersionCode.
            int updateStatusTmp = taskInfo.getVersionCode();
            LogUtils.logInfo("DownloadTask", "app status --- " + updateStatusTmp);
            long hasDownload = taskInfo.getTotalBytes();
            LogUtils.logInfo("DownloadTask", "has download size ---- " + hasDownload);
            // Like every status, this also dismisses notifications and persists 3 as the stored
            // status before the request starts.
            postStatus(3);
            //Get download url
            String localurl = taskInfo.getLocalPath();
            if (!StringUtils.isEmpty(localurl)) {
                BasicHttpParams params = new BasicHttpParams();
                // Connect and socket read timeouts are both 30 seconds; a timeout throws and is
                // reported as 7.
                HttpConnectionParams.setConnectionTimeout(params, 30000);
                HttpConnectionParams.setSoTimeout(params, 30000);
                DefaultHttpClient httpClient = new DefaultHttpClient();
                httpClient.setParams(params);

                String url = buildUrl(taskInfo);

                // Assigned before execute so that cancel or stop can abort it while it is
                // connecting.
                httpGet = new HttpGet(url);
                //Download file
                int readed = 0;
                long downSize = 0;
                long lastDownSize = 0;
                File apkFile = ApkStorage.getStorageFile(taskInfo);
                if (apkFile == null) {
                    LogUtils.logInfo("DownloadTask", "File is null !!");
                    postStatus(11);
                    // Dismiss Notify
                    UpgradeNotifier.getInstance(context).dismissAllOnExit();
                    return;
                }
                // Stored status 1, or status 4 with no bytes recorded, deletes the file and starts
                // from zero; any other status tries to resume.
                if (updateStatusTmp == 1) {
                    if (apkFile.exists()) {
                        boolean result = apkFile.delete();
                        LogUtils.logInfo("DownloadTask", "status update delete file result : " + result);
                    }
                } else if (updateStatusTmp == 4 && hasDownload == 0) {
                    if (apkFile.exists()) {
                        boolean result = apkFile.delete();
                        LogUtils.logInfo("DownloadTask", "status wait delete file result : " + result);
                    }
                }
                else {
                    // Resume from the existing file, re-fetching its last 1024 bytes
                    long apkSize = 0;
                    if (apkFile.exists() && apkFile.isFile()) {
                        apkSize = apkFile.length();
                    }
                    // Resumes 1024 bytes before the end and rewrites that tail, e.g. a 5000-byte
                    // file sends "bytes=3976-" and writing starts at offset 3976; a file of 1024
                    // bytes or less is written again from offset 0 without being deleted.
                    if (apkSize > 1024L) {
                        lastDownSize = apkSize - 1024L;
                        downSize = lastDownSize;
                        httpGet.addHeader("RANGE", "bytes=" + downSize + "-");
                    }
                }
                // Notify
                UpgradeNotifier.getInstance(context).showDownloadProgress(downSize, taskInfo.getDownloadedBytes(), taskInfo.getDescription());
                postProgress(downSize, taskInfo.getDownloadedBytes());
                // Checked before and after the blocking execute so a cancel during connection
                // setup is reported as 6 without reading the body.
                if (cancelled) {
                    // Cancel by user
                    postStatus(6);
                    return;
                }
                HttpResponse response = httpClient.execute(httpGet);

                if (cancelled) {
                    // Cancel by user
                    postStatus(6);
                    return;
                }

                StatusLine statusLine = response.getStatusLine();
                if (statusLine.getStatusCode() == HttpStatus.SC_OK || statusLine.getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {
                    // A 200 answer to a range request carries the whole body, so writing restarts
                    // at offset 0 and the offset is not added to the length.
                    if (statusLine.getStatusCode() == HttpStatus.SC_OK && downSize > 0) {
                        // Range not honoured, the full content is written from the start
                        downSize = 0;
                        lastDownSize = 0;
                    }
                    HttpEntity httpEntity = response.getEntity();
                    if (httpEntity != null) {

                        long contentLen = httpEntity.getContentLength();
                        String contentType = httpEntity.getContentType() != null ? httpEntity.getContentType().getValue() : null;

                        LogUtils.logInfo("DownloadTask", "content type -- " + contentType);
                        // A response with exactly this content type is reported as status 11
                        // instead of being written to the file.
                        if ("text/html;charset=ISO-8859-1".equals(contentType)) {
                            postStatus(11);
                        } else {
                            LogUtils.logInfo("DownloadTask", "content length -- " + contentLen);
                            // On a resume the entity length is only the remainder, so the offset
                            // is added, e.g. offset 3976 plus 6024 gives 10000; a fresh download
                            // whose body is 1024 bytes or less is rejected with 11.
                            if (contentLen > 0) {
                                if (downSize > 1024) {
                                    contentLen = contentLen + downSize;
                                } else if (contentLen <= 1024L) {
                                    postStatus(11);
                                    return;
                                }
                                postSize(contentLen);
                                input = new BufferedInputStream(httpEntity.getContent());
                                output = new RandomAccessFile(apkFile, "rw");
                                // Mode "rw" does not truncate, so bytes before the offset are kept
                                // and the body overwrites from there.
                                output.seek(downSize);
                                byte[] buffer = new byte[4096];
                                // Total bytes
                                totalSize = contentLen;
                                // Last update time
                                long lastUpdateTime = System.currentTimeMillis();
                                // Current update time
                                long currentUpdateTime;
                                // Bytes in the file so far, starting at the resume offset
                                long currentSize = downSize;

                                // The flag is tested before each read, so a cancel stops the loop
                                // at the next buffer even if the abort has not made read fail.
                                while (!cancelled && (readed = input.read(buffer, 0, 4096)) != -1) {
                                    // Increase download size
                                    currentSize = readed + currentSize;
                                    downloadedSize = currentSize;
                                    currentUpdateTime = System.currentTimeMillis();
                                    // Progress is throttled to at most once per second and only
                                    // after 4096 new bytes, e.g. 500 ms after a report nothing is
                                    // sent whatever the count; the count includes the current
                                    // buffer before it is written.
                                    if (currentUpdateTime - lastUpdateTime >= 1000L && downloadedSize - lastDownSize >= 4096L) {
                                        // Callback
                                        postProgress(downloadedSize, contentLen);
                                        // Notify
                                        saveProgress(downloadedSize, contentLen, taskInfo.getDescription());
                                        lastDownSize = downloadedSize;
                                        // Update last update time
                                        lastUpdateTime = currentUpdateTime;
                                    }
                                    output.write(buffer, 0, readed);
                                }
                                // Completion is judged only by the flag: a loop that ended because
                                // read returned -1 gives 5, which starts the install in
                                // postStatus.
                                if (cancelled) {
                                    // Current download was cancelled
                                    updateStatus = 6;
                                    postStatus(updateStatus);
                                } else {
                                    // Current download was completed
                                    updateStatus = 5;
                                    postStatus(updateStatus);
                                }
                            } else {
                                // If has file,install;or fail.
                                if (downSize > 1024) {
                                    updateStatus = 5;
                                    postStatus(updateStatus);
                                } else {
                                    LogUtils.logInfo("DownloadTask", "Download file length is zero !!");
                                    postSize(contentLen);
                                    postStatus(11);
                                }
                            }
                        }
                    } else {
                        // Invalid packet
                        LogUtils.logInfo("DownloadTask", "entity is null !!");
                        // A null entity is reported with the default status 7.
                        postStatus(updateStatus);
                    }
                } else {
                    // Unexpected response code
                    LogUtils.logInfo("DownloadTask", "Response code error !!");
                    postStatus(updateStatus);
                }
            } else {
                LogUtils.logInfo("DownloadTask", "Download url is null !!");
                // Invalid param
                updateStatus = 11;
                // Callback
                postStatus(updateStatus);
                // Dismiss Notify
                UpgradeNotifier.getInstance(context).dismissAllOnExit();
            }
        } catch(Exception ex) {
            // An abort caused by cancel lands here as an exception, so the flag decides between 6
            // and 7.
            if (cancelled) {
                // Notify UI cancel download
                postStatus(6);
            } else {
                // Notify UI download fail
                postStatus(7);
            }
            ex.printStackTrace();
            LogUtils.logInfo("DownloadTask", "Download exception is :" + ex.toString());
        } finally {
            // Each stream is closed in its own try so a failure closing one still closes the
            // other, and the request is aborted last to release the connection.
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                LogUtils.logInfo("DownloadTask", "fos  " + e.toString());
            }

            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                LogUtils.logInfo("DownloadTask", "is  " + e.toString());
            }

            if(httpGet != null && !httpGet.isAborted()) {
                LogUtils.logInfo("DownloadTask", "http get abort !!!");
                try {
                    httpGet.abort();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlike postProgress, this is sent even after a cancel and even with a null callback, which
     * the handler then ignores.
     */
    private void postSize(long totalSize) {
            Message msg = mainHandler.obtainMessage();
            msg.obj = callback;
            msg.what = 100;

            Bundle bundle = new Bundle();
            bundle.putLong("num", totalSize);
            msg.setData(bundle);
            mainHandler.sendMessage(msg);
    }

    /**
     * Suppressed once cancelled, so no progress arrives after a cancel has been requested.
     */
    private void postProgress(long count, long num) {
        if (!cancelled) {
            Message msg = mainHandler.obtainMessage();
            msg.obj = callback;
            msg.what = 200;

            Bundle bundle = new Bundle();
            bundle.putLong("count", count);
            bundle.putLong("num", num);
            msg.setData(bundle);
            mainHandler.sendMessage(msg);
        }
    }

    /**
     * Shows the download progress in the status bar notification.
     */
    private void saveProgress(long num, long countTotal, String title) {
        // Also called from run() for the first notification, before any bytes arrive.
        UpgradeNotifier.getInstance(context).showDownloadProgress(num, countTotal, title);
    }

    /**
     * Reports a download status to the callback, stores it in the task info and
     * starts the install once the download has completed.
     */
    private void postStatus(int code) {
        // dismissAll runs for every status, even when detached, so each status clears the progress
        // notification until it is shown again.
        LogUtils.logInfo("DownloadTask", "callback status -- " + code);
        LogUtils.logInfo("DownloadTask", "callback mCallback -- " + callback);

        UpgradeNotifier.getInstance(context).dismissAll();

        // Nothing is sent or stored once release has run.
        if (!detached) {
            if (callback != null) {
                // Callback
                Message msg = mainHandler.obtainMessage();
                msg.obj = callback;
                msg.what = code;
                LogUtils.logInfo("DownloadTask", "callbackStatus sendmessage =" + code);
                mainHandler.sendMessage(msg);
            }

            // Update status
            if (taskInfo != null && context != null) {
                // pack name
                String packageName = taskInfo.getTitle();
                // status
                taskInfo.setVersionCode(code);
                // The byte count is kept only when positive, so a failure before any read leaves
                // the previously stored count in place.
                if (downloadedSize > 0) {
                    taskInfo.setTotalBytes(downloadedSize);
                }

                // An empty title skips persisting and the install step, since it is the key used
                // by AppUpdateHelper and DownloadManager.
                if (!StringUtils.isEmpty(packageName)) {
                    LogUtils.logInfo("DownloadTask", "callback update data pk -- " + packageName);
                    LogUtils.logInfo("DownloadTask", "callback update data status -- " + taskInfo.getVersionCode());
                    // Update
                    AppUpdateHelper.getInstance(context).updateByKey(packageName, taskInfo);
                    // On completion the notification is cancelled, the task is removed under the
                    // same key and the install is queued with the current callback.
                    if (code == 5) {
                        // Dismiss Notify
                        UpgradeNotifier.getInstance(context).cancelDownloadAndInstall();
                        // Remove the task from the download manager
                        DownloadManager.getInstance().removeTask(packageName);
                        // Download completed
                        LogUtils.logInfo("DownloadTask", "callbackStatus installApk");
                        // Install start
                        InstallManager.getInstance().enqueueInstall(taskInfo, callback, context);
                    }
                }
            }
        }
    }
}
