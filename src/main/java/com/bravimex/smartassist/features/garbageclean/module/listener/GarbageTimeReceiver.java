package com.bravimex.smartassist.features.garbageclean.module.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.garbageclean.module.service.GarbageJobService;

/**
 * On a date change or the half-hourly action, schedules event 1 in GarbageJobService, which
 * replaces any pending job for that event.
 */
public class GarbageTimeReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    LogUtil.logWarn("GarbageTimeReceiver", "action = " + action);
    if(Intent.ACTION_DATE_CHANGED.equals(action) ||
       "ape.assist.ACTION_HALF_HOUR_TICK".equals(action)){ // 半小时
      GarbageJobService.schedule(context,1);
    }
  }

}
