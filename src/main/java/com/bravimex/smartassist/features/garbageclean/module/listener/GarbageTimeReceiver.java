package com.bravimex.smartassist.features.garbageclean.module.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.garbageclean.module.service.GarbageJobService;

/**
 * On a date change or the half-hourly action, schedules event 1 in GarbageJobService, which
 * replaces any pending job for that event. When an app is removed, schedules event 2 (residue scan)
 * for its package.
 */
public class GarbageTimeReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    LogUtil.logWarn("GarbageTimeReceiver", "action = " + action);
    if(Intent.ACTION_DATE_CHANGED.equals(action) ||
       "ape.assist.ACTION_HALF_HOUR_TICK".equals(action)){ // 半小时
      GarbageJobService.schedule(context,1);
    } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
        && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
      // An app was removed (not updated): scan what it left behind.
      GarbageJobService.scheduleJob(context, 2, intent.getData().getSchemeSpecificPart());
    }
  }

}
