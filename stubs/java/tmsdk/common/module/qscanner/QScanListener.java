/*
 * Stand-in for the tmsdk security SDK (not served by any registry): scan callbacks, all no-ops
 * unless overridden.
 */
package tmsdk.common.module.qscanner;

import java.util.List;

public class QScanListener {
    public void onScanStarted(int scanType) {
    }

    public void onScanProgress(int scanType, int curr, int total, QScanResultEntity entity) {
    }

    public void onScanPaused(int scanType) {
    }

    public void onScanContinue(int scanType) {
    }

    public void onScanCanceled(int scanType) {
    }

    public void onScanError(int errCode) {
    }

    public void onScanFinished(int scanType, List<QScanResultEntity> results) {
    }
}
