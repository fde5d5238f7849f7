/*
 * Bound service that exposes a SpecialCleanController through an ISpecialCleanService binder and
 * relays its progress and finish events to every registered ICallBack. onCreate builds the
 * controller only when PrivacyAgreement.initIfAccepted returns true; otherwise it stops itself and
 * leaves cleaner null, so binder calls do nothing. The controller is initialized first and then
 * given a progress listener, which turns each event into a broadcast over the callback list.
 */
package com.bravimex.smartassist.features.garbageclean.module.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.garbageclean.service.control.SpecialCleanController;
import com.bravimex.smartassist.features.garbageclean.service.control.ServiceController;
import com.bravimex.smartassist.features.main.privacyclause.PrivacyAgreement;

public class SpecialCleanService extends Service {

  private ServiceController cleaner;

  /**
   * Clients are tracked by their binder and removed automatically when their process dies.
   */
  private RemoteCallbackList<ICallBack> callbacks = new RemoteCallbackList<>();

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  private ISpecialCleanService.Stub binder = new ISpecialCleanService.Stub() {

    @Override
    public boolean isCleaning() throws RemoteException {
      return cleaner != null && cleaner.isScanning();
    }

    @Override
    public void startClean() throws RemoteException {
      if (cleaner != null) {
        cleaner.startClean();
      }
    }

    @Override
    public void stopClean() throws RemoteException {
      if (cleaner != null) {
        cleaner.cancelScan();
      }
    }

    @Override
    public void cleanPath(String path) throws RemoteException {
      // Without a controller the path cannot be handled, so registered callbacks get the finished
      // broadcast at once instead of waiting for an event that would never arrive.
      if (cleaner != null) {
        cleaner.startScan(path);
      }else{
        notifyCleanFinished();
      }
    }

    @Override
    public void registerCallBack(ICallBack callBack) throws RemoteException {
      if( callBack != null )
        callbacks.register(callBack);
    }

    @Override
    public void unregisterCallBack(ICallBack callBack) throws RemoteException {
      if( callBack != null )
        callbacks.unregister(callBack);
    }

  };


  @Override
  public void onCreate() {
    super.onCreate();
    LogUtil.logWarn("GarbageCleanService","onCreate");

    if (!PrivacyAgreement.initIfAccepted(this)) {
      stopSelf();
      return;
    }

    cleaner = new SpecialCleanController(this);

    cleaner.init();

    cleaner.setProgressListener(new ServiceController.ProgressListener() {
      @Override
      public void onProgress(long size) {
        notifyProgress(size);
      }

      @Override
      public void onFinished() {
        notifyCleanFinished();
      }
    });

  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Start intents are passed on only when the controller exists.
    if( cleaner != null )
      cleaner.onStartCommand(intent);
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Each broadcast pairs beginBroadcast with finishBroadcast and ignores a RemoteException from
   * any one client, so the others still receive it.
   */
  private void notifyCleanFinished(){
    int length = callbacks.beginBroadcast();
    for( int idx=0;idx<length;idx++ ){
      try {
        callbacks.getBroadcastItem(idx).onStart();
      } catch (RemoteException e) {}
    }
    callbacks.finishBroadcast();
  }

  private void notifyProgress(long size){
    int length = callbacks.beginBroadcast();
    for( int idx=0;idx<length;idx++ ){
      try {
        callbacks.getBroadcastItem(idx).onSizeUpdate(size);
      } catch (RemoteException e) {}
    }
    callbacks.finishBroadcast();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    LogUtil.logWarn("GarbageCleanService", "onDestroy");
    // cleaner is null when onCreate returned early, leaving nothing to destroy.
    if(cleaner != null){
      cleaner.destroy();
    }

  }

}
