/*
 * The contract between a cleanup service and its controller: the service forwards lifecycle calls,
 * and ProgressListener reports running totals and completion.
 */
package com.bravimex.smartassist.features.garbageclean.service.control;

import android.content.Intent;

public interface ServiceController {
    interface ProgressListener {
        void onProgress(long currentTotal);
        void onFinished();
    }
    
    void init();

    void startScan(String pkgName);

    boolean isScanning();

    void cancelScan();

    void startClean();

    void onStartCommand(Intent intent);

    void setProgressListener(ProgressListener listener);

    void destroy();
}
