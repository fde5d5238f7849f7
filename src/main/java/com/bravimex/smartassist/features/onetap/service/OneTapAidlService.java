/*
 * Implements the OneTapService binder. A call to init gathers the running apps from
 * MemorySuAppManager, kills their background processes and stores three results in the service's
 * fields, which the getters then return. Until init runs each getter returns 0, and each later
 * init replaces the earlier values instead of adding to them.
 */
package com.bravimex.smartassist.features.onetap.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bravimex.smartassist.OneTapService;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.memoryspeedup.model.AppInfo;
import com.bravimex.smartassist.features.memoryspeedup.utils.MemorySuAppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves OneTapService (action com.bravimex.smartassist.OneTapAidlService): init() stops the
 * running background apps, then the getters report how many were released, the memory they held
 * (bytes) and the total memory (bytes) used as the base of the speed-up percent.
 */
public class OneTapAidlService extends Service {
    private static final String TAG = "OneTapAidlService";

    private int releasedCount = 0;
    private long freedSize = 0L;
    private long totalSize = 0L;

    private final OneTapService.Stub binder = new OneTapService.Stub() {
        @Override
        public void init() {
            MemorySuAppManager manager = new MemorySuAppManager(getApplicationContext());
            List<AppInfo> apps = manager.getRunningApps();
            List<String> packages = new ArrayList<>();
            // Sum of each app's reported size, taken before the kill.
            long size = 0L;
            for (AppInfo app : apps) {
                packages.add(app.getPackageName());
                size += app.getSize();
            }
            // The released count is the size of the package list handed to the kill, not a count
            // of processes that actually stopped.
            manager.killBackgroundProcesses(packages);
            releasedCount = packages.size();
            freedSize = size;
            // getTotalMemory is in kB
            totalSize = manager.getTotalMemory() * 1024L;
            LogUtil.logWarn(TAG, "init released=" + releasedCount + ", freed=" + freedSize);
        }

        @Override
        public int getStatus() {
            return releasedCount;
        }

        @Override
        public long getCacheSize() {
            return freedSize;
        }

        @Override
        public long getCleanSize() {
            return totalSize;
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the binder that onBind hands out.
            return this;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
