/*
 * Scans junk for one package and then cleans it through the SDK CleanManager. Each scan runs on
 * its own thread. Suggested entities add to a running total sent to the progress listener. The
 * scan result goes into RubbishDataManager, and startClean later reads it from there to clean, so
 * init, startScan and startClean must come in that order. The volatile scanning flag links the
 * scan thread, the callbacks and cancelScan, and it makes sure the listener gets only one finish
 * per scan by the finish or error path.
 */
package com.bravimex.smartassist.features.garbageclean.service.control;

import android.app.Service;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.garbageclean.rubbish.RubbishDataManager;
import com.bravimex.smartassist.features.virusclean.manager.FileAndAppManager;

import tmsdk.fg.creator.ManagerCreatorF;
import tmsdk.fg.module.cleanV2.CleanManager;
import tmsdk.fg.module.cleanV2.ICleanTaskCallBack;
import tmsdk.fg.module.cleanV2.IScanTaskCallBack;
import tmsdk.fg.module.cleanV2.RubbishEntity;
import tmsdk.fg.module.cleanV2.RubbishHolder;

public class SpecialCleanController extends BaseServiceController {

    /**
     * Stays null until init and again after releaseCleanManager; while it is null, scans and
     * cleans take their failure branches.
     */
    private CleanManager cleanManager;
    /**
     * Holds the sum of suggested entity sizes in the current scan; for example, suggested entities
     * of 10 and 20 bytes send progress 10, then 30.
     */
    private long scannedSize = 0;
    /**
     * Volatile because it is written on the scan thread and in SDK callbacks and read by
     * isScanning and cancelScan from other threads.
     */
    private volatile boolean scanning = false;

    public SpecialCleanController(Service service) {
        super(service);
    }

    @Override
    public void init() {
        // Must run before startScan or startClean, or both see a null manager and fail.
        cleanManager = ManagerCreatorF.getManager(CleanManager.class);
    }

    @Override
    public void onStartCommand(Intent intent) {
        LogUtil.logWarn("SpecialCleanServiceController", "onStartCommand");
    }

    private void handleScanResult(RubbishHolder holder) {
        // This guard lets only the first finish or error result of a scan reach the listener; a
        // later call logs and returns.
        if (!scanning) {
            LogUtil.logWarn("SpecialCleanServiceController", "doGarbageScanFinish isSpecialScaning = " + scanning);
            return;
        }
        // Cleared before the holder is stored and the listener is told, so isScanning already
        // reads false inside onFinished.
        scanning = false;
        RubbishDataManager.getInstance().setJunkHolder(holder);
        if (progressListener != null) {
            progressListener.onFinished();
        }
    }

    private void runScan(final String pkgName) {
        // The scan4app call runs off the caller's thread, and each startScan creates another
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call starts a new thread. scanning becomes true before scan4app is called,
                // so a result reported during the call is kept.
                scanning = true;
                if (cleanManager != null && cleanManager.scan4app(pkgName, new ScanCallback())) {
                    LogUtil.logWarn("SpecialCleanServiceController", "startScan success");
                } else {
                    LogUtil.logWarn("SpecialCleanServiceController", "startScan failed and startScanDelay");
                    // scanning is still true unless a result already arrived, so this call stores
                    // an empty holder and the listener gets onFinished.
                    handleScanResult(null);
                }
            }
        }).start();
    }

    @Override
    public boolean isScanning() {
        return scanning;
    }

    @Override
    public void cancelScan() {
        if (scanning) {
            LogUtil.logWarn("SpecialCleanServiceController", "mCleanManager is scaning,cancel");
            // The SDK then reports through onScanCanceled, which stores the holder and clears
            // scanning.
            cleanManager.cancelScan(2);
        } else {
            // With no scan running, a cancel request stops the owning service.
            service.stopSelf();
            LogUtil.logWarn("SpecialCleanServiceController", "mCleanManager is not scaning,do nothing");
        }
    }

    @Override
    public void startClean() {
        LogUtil.logWarn("SpecialCleanServiceController", "startClean prepare");
        // This is the holder stored by the latest scan result, whether it came from finish, error
        // or cancel.
        RubbishHolder holder = RubbishDataManager.getInstance().getJunkHolder();
        // Progress arrives through CleanCallback; when the start fails, the failure is only logged
        // and the service keeps running.
        if (cleanManager != null && cleanManager.SlowCleanRubbish(holder, new CleanCallback())) {
            LogUtil.logWarn("SpecialCleanServiceController", "startClean success");
        } else {
            LogUtil.logWarn("SpecialCleanServiceController", "startClean failed");
        }
    }

    @Override
    public void startScan(String pkgName) {
        LogUtil.logWarn("SpecialCleanServiceController", "start Scan:" + pkgName);
        runScan(pkgName);
    }

    @Override
    public void destroy() {
        releaseCleanManager();
    }

    private void releaseCleanManager() {
        try {
            if (null != cleanManager) {
                cleanManager.onDestroy();
            }
            cleanManager = null;
        } catch (Exception e) {
            LogUtil.logWarn("SpecialCleanServiceController", "cleanManager recycleCleanManager exception:" + e.toString());
        }
    }

    class ScanCallback implements IScanTaskCallBack {

        @Override
        public void onScanStarted() {
            LogUtil.logWarn("SpecialCleanServiceController", "ScanTaskCallBack onScanStarted");
            // Reset here so that each scan's progress totals start from zero.
            scannedSize = 0;
        }

        @Override
        public void onRubbishFound(RubbishEntity entity) {
            // Entities that are not suggested are left out of the progress total.
            if (entity.isSuggest()) {
                scannedSize += entity.getSize();
                if (progressListener != null) {
                    progressListener.onProgress(scannedSize);
                }
            }
        }

        @Override
        public void onScanCanceled(RubbishHolder holder) {
            // This path skips handleScanResult and its guard, so each cancel callback sends
            // onFinished whatever the flag was.
            scanning = false;
            RubbishDataManager.getInstance().setJunkHolder(holder);
            if (progressListener != null) {
                progressListener.onFinished();
            }
            LogUtil.logWarn("SpecialCleanServiceController", "ScanTaskCallBack onScanCanceled");
        }

        @Override
        public void onScanFinished(RubbishHolder holder) {
            LogUtil.logWarn("SpecialCleanServiceController",
                    "ScanTaskCallBack onScanFinished getSelectedRubbishFileSize = " + holder.getSelectedRubbishFileSize());
            LogUtil.logWarn("SpecialCleanServiceController",
                    "ScanTaskCallBack onScanFinished getSuggetRubbishFileSize = " + holder.getSuggetRubbishFileSize());
            LogUtil.logWarn("SpecialCleanServiceController",
                    "ScanTaskCallBack onScanFinished getAllRubbishFileSize = " + holder.getAllRubbishFileSize());

            handleScanResult(holder);
        }

        @Override
        public void onScanError(int error, RubbishHolder holder) {
            LogUtil.logWarn("SpecialCleanServiceController", "ScanTaskCallBack onScanError and error code = " + error);
            // An error is handled like a finish: the holder the SDK reports is stored and the
            // listener is told the scan is finished.
            handleScanResult(holder);
        }

        @Override
        public void onDirectoryChange(String path, int fileCount) {
        }
    }

    class CleanCallback implements ICleanTaskCallBack {
        private Set<String> scannedPaths = new HashSet<String>();

        public void onCleanCanceled() {
            LogUtil.logWarn("SpecialCleanServiceController", "CleanTaskCallBack onCleanCanceled");
            // Cancel and error release the manager but do not stop the service; only
            // onCleanFinished calls stopSelf.
            releaseCleanManager();
        }

        public void onCleanError(int error) {
            releaseCleanManager();
            LogUtil.logWarn("SpecialCleanServiceController", "CleanTaskCallBack onCleanError");
        }

        public void onCleanFinished() {
            LogUtil.logWarn("SpecialCleanServiceController", "CleanTaskCallBack onCleanFinished");
            // Runs before stopSelf, with the application context saved by BaseServiceController.
            FileAndAppManager.triggerMediaScan(context);
            service.stopSelf();
        }

        public void onCleanProcessChange(int process, String path) {
            LogUtil.logWarn("SpecialCleanServiceController", "CleanTaskCallBack onCleanProcessChange path = " + path);
            scannedPaths.add(path);
        }

        public void onCleanStarted() {
            LogUtil.logWarn("SpecialCleanServiceController", "CleanTaskCallBack onCleanStarted");
        }
    }
}
