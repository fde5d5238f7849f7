package com.bravimex.smartassist.features.memoryspeedup.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.view.WindowManager;

import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.main.settings.SettingsKeyUtils;
import com.bravimex.smartassist.features.memoryspeedup.utils.MemorySpeedupAlarmScheduler;
import com.bravimex.smartassist.features.memoryspeedup.utils.MemorySuAppManager;
import com.bravimex.smartassist.features.memoryspeedup.utils.dialog.MemoryAccelerationPrefs;

/**
 * Daily intelligent-acceleration check, started by the alarm of
 * MemorySpeedupAlarmScheduler.scheduleDailyAlarm (action "action.day.alarm.arrive"). It arms the
 * next day's alarm and, when the available memory is below the percentage the settings give, asks
 * once (MemoryAccelerationPrefs dialog) whether to speed up, until memory is above it again.
 */
public class MemorySpeedupService extends Service {
    private static final String TAG = MemorySpeedupService.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "action.day.alarm.arrive".equals(intent.getAction())) {
            MemorySpeedupAlarmScheduler.scheduleDailyAlarm(this);
            if (SettingsKeyUtils.isIntelligentAccelerationEnabled(this)) {
                checkMemory();
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void checkMemory() {
        int available = new MemorySuAppManager(getApplicationContext()).getAvailableMemoryPercent();
        int threshold = Integer.parseInt(SettingsKeyUtils.getRemainingMemoryPercentageSetting(this));
        LogUtil.logWarn(TAG, "checkMemory available=" + available + "%, threshold=" + threshold + "%");
        if (available >= threshold) {
            MemoryAccelerationPrefs.setAccelerated(this, false);
        } else if (!MemoryAccelerationPrefs.isAccelerated(this)) {
            MemoryAccelerationPrefs.setAccelerated(this, true);
            MemoryAccelerationPrefs dialog = new MemoryAccelerationPrefs(getApplicationContext(),
                    android.R.style.Theme_DeviceDefault_Light_Dialog);
            // Shown from a service, so it needs an overlay window.
            dialog.getWindow().setType(Build.VERSION.SDK_INT >= 26
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
