/*
 * Provides a do-nothing ServiceController bound to an Android Service. Every lifecycle, scan and
 * clean hook is empty and isScanning reports false, so a subclass overrides only the hooks it
 * needs. Subclasses share the service, context and listener fields.
 */
package com.bravimex.smartassist.features.garbageclean.controller;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class BaseServiceController implements ServiceController {
    protected Service service;
    protected Listener listener;
    protected Context context;

    /**
     * context holds the same object as service, so subclasses can use either one for Android
     * calls.
     */
    public BaseServiceController(Service service) {
        this.service = service;
        this.context = service;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStartCommand(Intent intent) {
    }

    @Override
    public boolean isScanning() {
        return false;
    }

    @Override
    public void cancelScan() {
    }

    @Override
    public void startClean() {
    }

    public void startNotifyScan() {

    }

    @Override
    public void startQuietScan() {
    }

    public void updateRule() {
    }

    @Override
    public void cancelClean() {
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
