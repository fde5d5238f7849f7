/*
 * Handles the "com.update.alarm" broadcast, which UpdateJobService arms as its daily alarm, by
 * scheduling an UpdateJobService job with event 2 so that a version check request is sent. It logs
 * any other action and does nothing else.
 */
package com.bravimex.smartassist.features.upgrade.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.upgrade.core.service.UpdateJobService;
import com.bravimex.smartassist.features.upgrade.util.StringUtils;

/**
 * 定时检测更新的Alarm广播
 */
public class UpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent with no action is dropped before anything is logged.
        if (intent == null || StringUtils.isEmpty(intent.getAction())) {
            return;
        }

        LogUtil.logError("UpdateReceiver", "get action = " + intent.getAction());

        if ("com.update.alarm".equals(intent.getAction())) {
            UpdateJobService.startJob(context, 2);
        }
    }
}
