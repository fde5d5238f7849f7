/*
 * Installs downloaded APKs one at a time on a dedicated HandlerThread and reports each result to a
 * per-key TaskListener on the main thread. enqueueInstall stores the listener under a
 * title_fileSize key and posts the UpgradeInfo2 to WorkerHandler, whose thread runs silentInstall.
 * silentInstall checks the file and its checksum, force-stops the target package unless it is this
 * app, then calls the hidden installPackage through reflection. It then blocks on installLock
 * until PackageObserver signals the outcome. The observer saves the record through AppUpdateHelper
 * and either kills this process or posts the result to uiHandler, which calls onFinished and drops
 * the listener.
 */
package com.bravimex.smartassist.features.upgrade.core.install;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.upgrade.core.codec.Md5FileVerifier;
import com.bravimex.smartassist.features.upgrade.core.config.InstalledAppScanner;
import com.bravimex.smartassist.features.upgrade.core.data.ApkStorage;
import com.bravimex.smartassist.features.upgrade.core.data.AppUpdateHelper;
import com.bravimex.smartassist.features.upgrade.core.download.TaskListener;
import com.bravimex.smartassist.features.upgrade.core.monitor.UpgradeNotifier;
import com.bravimex.smartassist.features.upgrade.ui.model.UpgradeInfo2;
import com.bravimex.smartassist.features.upgrade.util.LogUtils;
import com.bravimex.smartassist.features.upgrade.util.StringUtils;
import com.bravimex.smartassist.features.upgrade.widget.CustomToast;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class InstallManager {
    private Context context;
    private WorkerHandler workerHandler;
    /**
     * Static map from getKey to the listener awaiting that install. A key present here means an
     * install for it is queued or running, and uiHandler removes it after delivering a result.
     */
    private static Map<String, TaskListener> callbacks = new HashMap<String, TaskListener>();

    private PackageObserver packageObserver;
    /**
     * True while installing another package and false when the target is this app itself; cleared
     * on failure or once the observer reports.
     */
    private boolean installing = false;
    private final Object installLock = new Object();
    /**
     * Guarded by installLock. It is reset before each install call and set by PackageObserver to
     * release the waiting worker thread.
     */
    private boolean installFinished = false;

    private HandlerThread installThread = new HandlerThread("Install_Thread");
    /**
     * Main-thread handler that turns result messages into onFinished calls; being static, it can
     * only reach the static callbacks map.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String key = getKey((UpgradeInfo2) msg.obj);
            TaskListener callback = callbacks.get(key);
            if (callback == null) {
                LogUtils.logInfo("InstallManager", "mUiHandler msg == " + msg.what + " key == " + key + " callback is null !!");
            }
            switch (msg.what) {
            case 10: {
                if (callback != null) {
                    callback.onFinished(msg.getData().getBoolean("install_result"), msg.getData().getBoolean("file_not_exist"));
                }
                break;
            }
            case 20: {
                if (callback != null) {
                    callback.onFinished(msg.getData().getBoolean("install_result"), msg.getData().getBoolean("file_not_exist"));
                }
                break;
            }
            default:
                break;
            }
            // Removing the key makes isPending false again, so the next enqueueInstall for this
            // info starts a new install.
            callbacks.remove(key);
        }
    };

    private static class SingletonHolder {
        private static final InstallManager INSTANCE = new InstallManager();
    }

    public static InstallManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    InstallManager() {

        // The thread must be started first, because getLooper returns null for a thread that has
        // not started.
        installThread.start();
        if (installThread != null && installThread.getLooper() != null) {
            workerHandler = new WorkerHandler(installThread.getLooper());
        }

        packageObserver = new PackageObserver();
    }

    private class WorkerHandler extends Handler {
        WorkerHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on Install_Thread, and silentInstall can block there until the observer
            // answers, so later messages wait their turn and installs run one at a time.
            silentInstall((UpgradeInfo2) msg.obj);
        }
    }

    public static String getKey(final UpgradeInfo2 info) {
        // For example, title "App" with file size 2048 gives "App_2048"; a null info gives null.
        return (null == info) ? null : info.getTitle() + "_" + info.getFileSize();
    }

    /**
     * For a non-empty key this matches callbacks.containsKey; an empty key is never reported as
     * pending.
     */
    public synchronized boolean isPending(final String key) {

        boolean isExsit = false;
        if (!StringUtils.isEmpty(key)) {
            for (String tmpKey : callbacks.keySet()) {
                if (key.equals(tmpKey)) {
                    isExsit = true;
                    break;
                }
            }
        }
        return isExsit;
    }

    public synchronized void enqueueInstall(final UpgradeInfo2 obj, final TaskListener callback, final Context context) {

        if (obj == null) {
            if (callback != null) {
                callback.onFinished(false, false);
            }
            return;
        }
        String key = getKey(obj);
        // A duplicate request posts no second install. A non-null listener replaces the earlier
        // one, so only the latest caller hears the result.
        if (isPending(key)) {

            if (null != callback) {
                callbacks.put(key, callback);
            }

            return;
        } else {
            // context is kept because silentInstall and the observer use it later, on other
            // threads.
            callbacks.put(key, callback);
            this.context = context;
            Message msg = workerHandler.obtainMessage();
            msg.obj = obj;
            workerHandler.sendMessage(msg);
        }
    }

    public boolean isInstalling() {
        return installing;
    }

    private void silentInstall(final UpgradeInfo2 info) {
        if (info == null) {
            LogUtils.logInfo("InstallManager", "Silent install data null !!");
            sendResultMessage(false, false, info, 20);
            return;
        }
        String fileName = ApkStorage.getStoragePath(info);
        if (StringUtils.isEmpty(fileName)) {
            LogUtils.logInfo("InstallManager", "Silent install path is null !!");
            sendResultMessage(false, false, info, 20);
            return;
        }
        File apkFile = new File(fileName);
        if (!apkFile.exists()) {
            LogUtils.logInfo("InstallManager", "Silent install file not exists !!");
            // The record is set to version code 1 with zero bytes and saved, and the listener is
            // told the file does not exist.
            info.setVersionCode(1);
            info.setTotalBytes(0);
            sendResultMessage(false, true, info, 20);

            CustomToast.show2(context, context.getString(R.string.not_find_install_file), Toast.LENGTH_LONG);
            AppUpdateHelper.getInstance(context).updateByKey(info.getTitle(), info);
            return;
        }

        // A file whose checksum does not match info.getReleaseDate() is deleted, and the listener
        // gets notExist true, as for a missing file.
        if (!Md5FileVerifier.verifyFileMd5(apkFile, info.getReleaseDate())) {
            LogUtils.logInfo("InstallManager", "SilentInstall delete file result : " + apkFile.delete());
            sendResultMessage(false, true, info, 20);
            CustomToast.show2(context, context.getString(R.string.install_file_error), Toast.LENGTH_LONG);
            return;
        }

        int result = 0;
        // When updating this app itself, nothing is force-stopped; the forced flag is saved under
        // update_reboot first, because on success the observer may kill this process.
        if (context.getPackageName().equals(info.getUrl())) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("update_save_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (info.isForced()) {
                editor.putBoolean("update_reboot", true);
            } else {
                editor.putBoolean("update_reboot", false);
            }
            editor.apply();
        } else {
            // stop the target app before replacing it
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            try {
                Method forceStopPackage = activityManager.getClass().getMethod("forceStopPackage", String.class);
                forceStopPackage.invoke(activityManager, info.getUrl());
                LogUtils.logInfo("InstallManager", "silent install kill  process " + info.getUrl());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // hidden PackageManager.installPackage, called by reflection
        final PackageManager pm = context.getPackageManager();
        // Signature looked up for the reflected call below: a Uri, the observer, an int and a
        // String.
        Class<?>[] types = new Class[] { Uri.class, android.content.pm.IPackageInstallObserver.class, Integer.TYPE, String.class };
        try {
            // installing stays false when this app updates itself, so isInstalling reports only
            // installs of other packages.
            if (context.getPackageName().equals(info.getUrl())) {
                installing = false;
            } else {
                installing = true;
            }
            // The observer is bound and installFinished reset before invoking. A result that
            // arrives during invoke is therefore not lost, and the wait below then ends at once.
            packageObserver.bindTask(apkFile, info);
            synchronized (installLock) {
                installFinished = false;
            }
            Method install = PackageManager.class.getMethod("installPackage", types);
            install.invoke(pm, Uri.fromFile(apkFile), packageObserver, 2, info.getUrl());
        } catch (Exception e) {
            result = 1;
            e.printStackTrace();
        }

        // Any exception from the reflected lookup or call counts as failure. installing is
        // cleared, version code 10 is saved, and the listener gets a failed result without any
        // wait.
        if (result != 0) {
            installing = false;
            LogUtils.logInfo("InstallManager", "silent install exception !!");
            info.setVersionCode(10);
            AppUpdateHelper.getInstance(context).updateByKey(info.getTitle(), info);

            sendResultMessage(false, false, info, 10);
        } else {
            // block the worker thread until the observer reports the result
            synchronized (installLock) {
                try {
                    while (!installFinished) {
                        installLock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Feeds an install return code to the observer as if installPackage had reported it; if no
     * task was ever bound, it only logs.
     */
    public void sendInstallStatus(final int ret) {

        if (packageObserver != null) {
            packageObserver.onInstallResult(ret);
        }

    }

    /**
     * Posting to uiHandler means the listener runs on the main thread, whichever thread produced
     * the result.
     */
    private void sendResultMessage(final boolean result, final boolean notExist, final UpgradeInfo2 info, final int messageType) {

        Message msg = uiHandler.obtainMessage();
        msg.obj = info;
        msg.what = messageType;
        Bundle bundle = new Bundle();
        bundle.putBoolean("install_result", result);
        bundle.putBoolean("file_not_exist", notExist);
        msg.setData(bundle);
        uiHandler.sendMessage(msg);
    }

    public void rebootDevice(final Context context) {
        if (this.context == null) {
            this.context = context;
        }
        Intent intent = new Intent("android.intent.action.REBOOT");
        intent.putExtra("nowait", 1);
        intent.putExtra("interval", 1);
        intent.putExtra("window", 0);
        this.context.sendBroadcast(intent);
    }

    public void openInstaller(final String fileName, final String title, final Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // From Android N a file Uri may not be shared with another app, so a FileProvider content
        // Uri with read permission is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(fileName));
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    public boolean isValidApk(final File file, final String fileMd5) {

        boolean isValid = false;
        // Missing files, non-regular files, and files of 1024 bytes or less are rejected before
        // any checksum is computed.
        if (file != null && file.exists() && file.isFile() && file.length() > 1024) {

            isValid = Md5FileVerifier.verifyFileMd5(file, fileMd5);
        }

        return isValid;
    }

    private class PackageObserver implements android.content.pm.IPackageInstallObserver {
        private File apkFile;
        private UpgradeInfo2 task;

        public void bindTask(final File file, final UpgradeInfo2 info) {
            this.apkFile = file;
            this.task = info;
        }

        @Override
        public void packageInstalled(final String packageName, final int returnCode) {
            onInstallResult(returnCode);
        }

        public void onInstallResult(final int result) {

            LogUtils.logInfo("InstallManager", "PackageInstallObserver result == " + result);

            // No bound task means no install has started here, so the result is ignored.
            if (task == null) {
                LogUtils.logInfo("InstallManager", "mStatusData==null");
                return;
            }

            boolean isInstall = false;
            switch (result) {
            // Return code 1 is the only one treated as success; every other code saves version
            // code 10.
            case 1: {
                isInstall = true;
                if (apkFile != null && apkFile.exists()) {
                    LogUtils.logInfo("InstallManager", "SilentInstall delete file result : " + apkFile.delete());
                }
                // On success, a retry count of exactly 1 is cleared together with the extra value.
                if (task.getRetryCount() == 1) {
                    task.setExtra("");
                    task.setRetryCount(0);
                }
                task.setVersionCode(2);

                // The launcher activity found for the package, if any, is stored through setMd5.
                String name = InstalledAppScanner.getInstance().findLauncherActivity(context.getPackageManager(), task.getUrl());
                if (!StringUtils.isEmpty(name)) {
                    task.setMd5(name);
                }
                UpgradeNotifier.getInstance(context).showInstallFinished(task);
                break;
            }
            default: {
                isInstall = false;
                task.setVersionCode(10);
                break;
            }
            }
            AppUpdateHelper.getInstance(context).updateByKey(task.getTitle(), task);

            // A successful, non-forced update of this app ends the process at once, so no result
            // message is posted.
            if (context.getPackageName().equals(task.getUrl()) && isInstall && !task.isForced()) {
                LogUtils.logInfo("InstallManager", "silent install kill self process : id == " + android.os.Process.myPid());
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {

                sendResultMessage(isInstall, false, task, 10);
                installing = false;

                // A forced install that succeeds also broadcasts a reboot request once the result
                // has been posted.
                if (task.isForced() && isInstall) {
                    LogUtils.logInfo("InstallManager", "reboot system");
                    rebootDevice(context);
                }
                // Setting the flag under installLock and notifying wakes silentInstall's wait, so
                // the worker thread can take the next queued install.
                synchronized (installLock) {
                    installFinished = true;
                    installLock.notifyAll();
                }
            }
        }
    }
}
