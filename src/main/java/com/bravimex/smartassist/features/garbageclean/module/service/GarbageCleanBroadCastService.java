/*
 * Unbindable service that keeps a BroadcastCleanController alive for as long as the service itself
 * lives. The controller is built and started in onCreate and stopped in onDestroy.
 */
package com.bravimex.smartassist.features.garbageclean.module.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.garbageclean.schedule.BroadcastCleanController;
import com.bravimex.smartassist.features.garbageclean.schedule.CleanController;

public class GarbageCleanBroadCastService extends Service {

  private Context context;

  private CleanController cleaner;

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    // Returning null means clients can only start this service; they can never bind to it.
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    LogUtil.logWarn("GarbageCleanBroadCastService", "CleanUpService onCreate");
    // The service itself is the Context handed to the controller.
    context = this;
    cleaner = new BroadcastCleanController(context);
    cleaner.start();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    LogUtil.logWarn("GarbageCleanBroadCastService", "CleanUpService on destroy");
    if(cleaner != null){
      cleaner.stop();
    }
  }

}
