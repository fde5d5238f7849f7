/*
 * Declares the operations a garbage-clean service delegates: lifecycle hooks, scan and clean
 * control, and a Listener through which found sizes, clean progress and scan or clean completion
 * reach an observer.
 */
package com.bravimex.smartassist.features.garbageclean.controller;

import android.content.Intent;

public interface ServiceController {

    void onCreate();

    void onStartCommand(Intent intent);

    boolean isScanning();

    void cancelScan();

    void startClean();

    void cancelClean();

    void startQuietScan();

    void onDestroy();

    void setListener(Listener listener);

    interface Listener {
        void onSizeFound(long size);

        void onCleanProgress(int progress, String path);

        void onScanEnd();

        void onCleanFinished();
    }
}
