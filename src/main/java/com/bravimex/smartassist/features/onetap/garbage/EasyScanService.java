/*
 * Runs a junk-file scan through CleanManager and reports the results to remote clients registered
 * as ICallBack. startClean launches an easy scan with extra paths, and ScanTaskCallback sends each
 * suggested item's size through onSizeUpdate. When the scan finishes, the callback stores the
 * RubbishHolder in RubbishCache and broadcasts the totals followed by onStart. pauseClean then
 * cleans that cached holder, and CleanTaskCallback stops the service when cleaning ends. The
 * binder methods and the scan callbacks share the scanning flag. If the privacy agreement has not
 * been accepted, onCreate stops the service and cleanManager stays null.
 */
package com.bravimex.smartassist.features.onetap.garbage;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.garbageclean.module.service.ICallBack;
import com.bravimex.smartassist.features.garbageclean.module.service.IGarbageCleanService;
import com.bravimex.smartassist.features.garbageclean.rubbish.RubbishCache;
import com.bravimex.smartassist.features.main.privacyclause.PrivacyAgreement;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import tmsdk.fg.creator.ManagerCreatorF;
import tmsdk.fg.module.cleanV2.CleanManager;
import tmsdk.fg.module.cleanV2.ICleanTaskCallBack;
import tmsdk.fg.module.cleanV2.IScanTaskCallBack;
import tmsdk.fg.module.cleanV2.RubbishEntity;
import tmsdk.fg.module.cleanV2.RubbishHolder;

public class EasyScanService extends Service {
    private final String tag = "EasyScanService";
    /**
     * Null until onCreate passes the privacy check; startClean and pauseClean check it for null
     * before use.
     */
    private CleanManager cleanManager;
    /**
     * Set when easyScan reports success or onScanStarted fires, and cleared on finish, error or
     * cancel; isCleaning returns it.
     */
    private boolean scanning = false;
    /**
     * RemoteCallbackList holds clients across processes and drops those whose process dies. Every
     * broadcast must be bracketed by beginBroadcast and finishBroadcast.
     */
    private RemoteCallbackList<ICallBack> callbacks = new RemoteCallbackList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Returning here leaves cleanManager null, so later binder calls skip the scan and clean
        // work.
        if (!PrivacyAgreement.initIfAccepted(this)) {
            stopSelf();
            return;
        }

        cleanManager = ManagerCreatorF.getManager(CleanManager.class);
    }

    /**
     * Returned by onBind. Remote calls to it arrive on binder threads while the scan callbacks
     * update the same scanning flag.
     */
    private IGarbageCleanService.Stub binder = new IGarbageCleanService.Stub() {

        @Override
        public void registerCallBack(ICallBack callBack)  {
            // A null callback is ignored rather than registered.
            if (callBack != null) {
                callbacks.register(callBack);
            }
        }

        @Override
        public void unregisterCallBack(ICallBack callBack)  {
            if (callBack != null) {
                callbacks.unregister(callBack);
            }
        }

        @Override
        public void startClean() {
            LogUtil.logWarn(tag, "startScan");
            // Four extra directories passed to easyScan with the scan request.
            Set<String> extraPath = new HashSet<>();
            extraPath.add("/Android/data/com.bravimex.ufogames/files/Games");
            extraPath.add("/mtklog");
            extraPath.add("/Logs");
            extraPath.add("/Recording");

            LogUtil.logWarn(tag, "startScan prepare");
            boolean success = false;
            if (cleanManager != null) {
                // easyScan returns whether the scan started; its results arrive later through
                // ScanTaskCallback.
                success = cleanManager.easyScan(new ScanTaskCallback(), extraPath);
            }
            if (success) {
                LogUtil.logWarn(tag, "startScan success");
                scanning = true;
            } else {
                LogUtil.logWarn(tag, "startScan failed and startScanDelay");
            }
        }

        @Override
        public boolean isCleaning() {
            return scanning;
        }

        @Override
        public void pauseClean() {
            // Cleans the holder stored in RubbishCache, which onScanFinished and onScanCanceled fill.
            // CleanTaskCallback.onCleanFinished then stops the service.
            RubbishHolder junkHolder = RubbishCache.getInstance().getJunkHolder();
            if (cleanManager != null) {
                cleanManager.cleanRubbish(junkHolder, new CleanTaskCallback());
            }
        }

        @Override
        public void resumeClean() {
            // Cancels only a running scan; onScanCanceled then clears scanning and caches the
            // partial holder.
            if (scanning) {
                LogUtil.logWarn(tag, "mCleanManager is scaning,cancel");
                cleanManager.cancelScan(0);
            }
        }

        @Override
        public void stopClean() {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Sums the sizes of the system and uninstall entries, then sends each client onStatsUpdate
     * followed by onStart. For example, two system entries of 10 and 20 bytes give aviTmpSize 30.
     * suggestedSize comes from getAllRubbishFileSize, not from the suggested-only size that
     * onScanFinished logs.
     */
    private void broadcastScanResult(RubbishHolder holder){
        int count = callbacks.beginBroadcast();
        long suggestedSize = holder.getAllRubbishFileSize();
        Map<String, RubbishEntity> systemRubbishes = holder.getmSystemRubbishes();
        long aviTmpSize = 0L;
        // Either map may be null, and a null map counts as zero.
        if (systemRubbishes != null) {
            for (Map.Entry<String, RubbishEntity> entry : systemRubbishes.entrySet()) {
                aviTmpSize += entry.getValue().getSize();
            }
        }

        Map<String, RubbishEntity> unInstallRubbishes = holder.getmUnInstallRubbishes();
        long unInstallSize = 0L;
        if (unInstallRubbishes != null) {
            for (Map.Entry<String, RubbishEntity> entry : unInstallRubbishes.entrySet()) {
                unInstallSize += entry.getValue().getSize();
            }
        }

        for(int id = 0; id < count; id++) {
            try {
                // If onStatsUpdate throws for a client, that client also misses onStart. The
                // exception is swallowed, so the remaining clients still receive the broadcast.
                callbacks.getBroadcastItem(id).onStatsUpdate(suggestedSize, aviTmpSize, unInstallSize);
                callbacks.getBroadcastItem(id).onStart();
            } catch (RemoteException e) {
            }
        }
        callbacks.finishBroadcast();
    }

    /**
     * Called once per suggested entity, so clients receive each item's size separately, not a
     * running total.
     */
    private void broadcastSuggestSize(long size){
        int count = callbacks.beginBroadcast();
        for(int id = 0; id < count; id++) {
            try {
                callbacks.getBroadcastItem(id).onSizeUpdate(size);
            } catch (RemoteException e) {
            }
        }
        callbacks.finishBroadcast();
    }

    class CleanTaskCallback implements ICleanTaskCallBack {
        /**
         * Holds the paths reported by onCleanProcessChange; a path reported twice is stored once.
         */
        private Set<String> cleanedPaths = new HashSet<>();

        @Override
        public void onCleanStarted() {

        }

        @Override
        public void onCleanFinished() {
            // Ends the service once cleaning completes; errors and cancels leave it running.
            stopSelf();
        }

        @Override
        public void onCleanError(int errorCode) {

        }

        @Override
        public void onCleanProcessChange(int percent, String cleanPath) {
            LogUtil.logWarn(tag, "CleanTaskCallBack onCleanProcessChange path = " + cleanPath);
            cleanedPaths.add(cleanPath);
        }

        @Override
        public void onCleanCanceled() {

        }
    }

    class ScanTaskCallback implements IScanTaskCallBack{

        @Override
        public void onScanStarted() {
            LogUtil.logWarn(tag, "ScanTaskCallBack onScanStarted");
            scanning = true;
        }

        @Override
        public void onScanFinished(RubbishHolder result) {
            LogUtil.logWarn(tag, "ScanTaskCallBack onScanFinished getSuggetRubbishFileSize = "
                    + result.getSuggetRubbishFileSize());

            LogUtil.logWarn(tag, "ScanTaskCallBack onScanFinished getmSystemRubbishes = "
                    + result.getmSystemRubbishes());

            LogUtil.logWarn(tag, "ScanTaskCallBack onScanFinished getmUnInstallRubbishes = "
                    + result.getmUnInstallRubbishes());
            // The clients answer onStart with pauseClean, which cleans the cached holder.
            RubbishCache.getInstance().setJunkHolder(result);
            // The holder is cached before the broadcast, so a pauseClean sent in reply to onStart
            // finds it.
            broadcastScanResult(result);
            scanning = false;
        }

        @Override
        public void onScanError(int errorCode, RubbishHolder result) {
            LogUtil.logWarn(tag, "ScanTaskCallBack onScanError and error code = " + errorCode);
            // An error leaves RubbishCache unchanged, unlike finish and cancel, so a later
            // pauseClean cleans whatever holder was cached before.
            scanning = false;
        }

        @Override
        public void onScanCanceled(RubbishHolder result) {
            scanning = false;
            // A canceled scan still caches its partial holder, but no broadcast is sent, so
            // clients get no onStart.
            RubbishCache.getInstance().setJunkHolder(result);
            LogUtil.logWarn(tag, "ScanTaskCallBack onScanCanceled");
        }

        @Override
        public void onDirectoryChange(String path, int scanId) {
        }

        @Override
        public void onRubbishFound(RubbishEntity entity) {
            // Only entities marked as suggested are reported to clients while the scan runs.
            if (entity.isSuggest()) {
                long expectSize = entity.getSize();
                broadcastSuggestSize(expectSize);
            }
        }
    }
}
