/*
 * A ServiceController whose methods do nothing, for subclasses to extend by overriding only the
 * calls they need. It holds the owning service, its application context and the registered
 * progress listener for their use.
 */
package com.bravimex.smartassist.features.garbageclean.service.control;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class BaseServiceController implements ServiceController {

    protected ProgressListener progressListener;

    public BaseServiceController(Service service) {
        this.service = service;
        context = service.getApplicationContext();
    }

    protected Service service;
    protected Context context;

    @Override
    public void init() {
    }

    @Override
    public boolean isScanning() {
        // Reports not scanning unless a subclass overrides it.
        return false;
    }

    @Override
    public void cancelScan() {
    }

    @Override
    public void startClean() {
    }

    @Override
    public void startScan(String pkgName) {
    }

    @Override
    public void onStartCommand(Intent intent) {
    }

    @Override
    public void setProgressListener(ProgressListener listener) {
        // Only one listener is held; each call replaces the previous one.
        progressListener = listener;
    }

    @Override
    public void destroy() {
    }

}
