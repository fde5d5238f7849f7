/*
 * Runs a virus scan through the inner scanner of the same name and saves the results to
 * VirusRecordStore as app or apk records. startScan checks permission, registers the listener and
 * starts the scan. While the scanner reports state 102, onScanProgress saves app results as they
 * arrive, and onScanFinished passes the final list to handleScanFinished. There, a finish with
 * scan type 4 saves app records in state 102, or saves apk records in state 104 and then calls the
 * stored callback.
 */
package com.bravimex.smartassist.features.virusclean.manager;

import android.content.Context;

import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.virusclean.database.VirusRecordStore;
import com.bravimex.smartassist.features.virusclean.model.ScanRiskInfo;

import java.util.List;

import tmsdk.common.module.qscanner.QScanListener;
import tmsdk.common.module.qscanner.QScanResultEntity;

public class VirusScanManager {

    private static final String TAG = VirusScanManager.class.getSimpleName();
    private static VirusScanManager instance = null;
    /**
     * Class in the parent package that shares this simple name. Its getState value decides how
     * results are stored.
     */
    private com.bravimex.smartassist.features.virusclean.VirusScanManager scanner;
    private Context context;
    /**
     * Replaced on each startScan call, so only the latest callback is notified.
     */
    private ScanCallback callback;

    public VirusScanManager(Context context) {
        this.context = context;
        scanner = new com.bravimex.smartassist.features.virusclean.VirusScanManager();
    }

    public static VirusScanManager getInstance(Context context) {
        if(instance == null) {
            instance = new VirusScanManager(context);
        }
        return instance;
    }

    public void startScan(ScanCallback callback) {
        // Without the permission, the call returns quietly: no callback is stored and none fires.
        if(!AppHelper.hasPermission(context, AppHelper.REQUIRED_PERMISSION)){
            return;
        }
        this.callback = callback;
        scanner.setScanListener(scanListener);
        scanner.startScan2();
    }

    /**
     * The started, canceled, continue, error and paused callbacks only call the base class. Only
     * progress and finished act on results.
     */
    private QScanListener scanListener = new QScanListener() {

        @Override
        public void onScanStarted(int scanType) {
            super.onScanStarted(scanType);
        }

        @Override
        public void onScanCanceled(int scanType) {
            super.onScanCanceled(scanType);
        }

        @Override
        public void onScanContinue(int scanType) {
            super.onScanContinue(scanType);
        }

        @Override
        public void onScanError(int scanType) {
            super.onScanError(scanType);
        }

        @Override
        public void onScanPaused(int scanType) {
            super.onScanPaused(scanType);
        }

        @Override
        public void onScanProgress(int scanType, int curr, int total, QScanResultEntity entity) {
            super.onScanProgress(scanType, curr, total, entity);
            if(entity != null) {
                LogUtil.logWarn(TAG, "onScanProgress, currentScan:" + scanner.getState() + "scanType:[" + scanType + "]"
                        + "curr:[" + curr + "]" + "total:[" + total + "]" + " ,path:" + entity.path + " ,scanResult:" + entity.scanResult);
                // In state 102, each progress result except codes 257 and 263 and the three fixed
                // package names is saved as an app record. saveRecord upserts, so saving the same
                // entries again at finish adds no duplicates.
                if(scanner.getState() == 102 && entity.scanResult != 257 && entity.scanResult != 263
                        && !"com.bravimex.smartassist".equals(entity.packageName)
                        && !"com.rock.gota".equals(entity.packageName) && !"bd.g.salestracker".equals(entity.packageName)) {
                    VirusRecordStore.getInstance(context).saveRecord(ScanTimePrefs.fromScanResult(entity, 0));
                }
            }
        }

        @Override
        public void onScanFinished(int scanType, List<QScanResultEntity> list) {
            super.onScanFinished(scanType, list);
            LogUtil.logWarn(TAG, "onScanFinished-scanType:" + scanType +" ,current:" + scanner.getState());
            handleScanFinished(scanType, list);
        }
    };

    private void handleScanFinished(int scanType, List<QScanResultEntity> list) {
        // A finish with any scan type other than 4, or in any state other than 102 or 104, saves
        // nothing and leaves the callback uncalled.
        if(scanType == 4) {
            //状态102的结果按应用保存，状态104的结果按apk保存
            if(scanner.getState() == 102) {
                for(QScanResultEntity result:list) {
                    // Each result here needs a non-null packageName, since equals is called on it.
                    if(result.scanResult != 257 && result.scanResult != 263 && !result.packageName.equals("com.bravimex.smartassist")
                            && !result.packageName.equals("com.rock.gota") && !result.packageName.equals("bd.g.salestracker")) {
                        ScanRiskInfo info = ScanTimePrefs.fromScanResult(result, 0);
                        VirusRecordStore.getInstance(context).saveRecord(info);
                        LogUtil.logWarn(TAG, "saveResult risk soft name:" + info.getSoftName()
                                + " ,path:" + info.getPath() + " ,result:" + info.getScanResult());
                    }
                }
            } else if(scanner.getState() == 104) {
                for(QScanResultEntity result:list) {
                    // The apk stage excludes only this app's own package, not the other two names
                    // filtered in the app stage, and it stores category 1.
                    if(result.scanResult != 257 && result.scanResult != 263 && !result.packageName.equals("com.bravimex.smartassist")) {
                        LogUtil.logWarn(TAG, "saveResult risk APK name:" + result.softName + " ,path:" + result.path + " ,result:" + result.scanResult);
                        ScanRiskInfo info = ScanTimePrefs.fromScanResult(result, 1);
                        VirusRecordStore.getInstance(context).saveRecord(info);
                    }
                }
                // Fires once per apk-stage finish, after all its records are saved, even when none
                // passed the filter.
                callback.onScanComplete();
            }
        }
    }

    public interface ScanCallback{
        void onScanComplete();
    }
}
