/*
 * Bound service that exposes a GarbageCleanServiceController to other processes through an
 * IGarbageCleanService binder, and relays the controller's events to every registered ICallBack.
 * onCreate builds the controller only when PrivacyAgreement.initIfAccepted returns true. Otherwise
 * it stops itself and cleaner stays null, so every binder method does nothing and isCleaning
 * reports false. Start intents reach the controller through onStartCommand, and each notify helper
 * walks the callback list in the same way.
 */
package com.bravimex.smartassist.features.garbageclean.module.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.garbageclean.controller.GarbageCleanServiceController;
import com.bravimex.smartassist.features.garbageclean.controller.ServiceController;
import com.bravimex.smartassist.features.main.privacyclause.PrivacyAgreement;

public class GarbageCleanService extends Service {

  private ServiceController cleaner;

  /**
   * RemoteCallbackList tracks clients by their binder and drops a client whose process dies, so
   * unregisterCallBack is not the only way an entry leaves the list.
   */
  private RemoteCallbackList<ICallBack> callbacks = new RemoteCallbackList<>();

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  /**
   * Calls from other processes arrive on binder threads rather than the main thread.
   */
  private IGarbageCleanService.Stub binder = new IGarbageCleanService.Stub() {

    @Override
    public boolean isCleaning() throws RemoteException {
      return cleaner != null && cleaner.isScanning();
    }

    @Override
    public void pauseClean() throws RemoteException {
      if (cleaner != null) {
        cleaner.startClean();
      }
    }

    @Override
    public void resumeClean() throws RemoteException {
      if (cleaner != null) {
        cleaner.cancelScan();
      }
    }

    @Override
    public void stopClean() throws RemoteException {
      if (cleaner != null) {
        cleaner.cancelClean();
      }
    }

    @Override
    public void startClean() throws RemoteException {
      if (cleaner != null) {
        cleaner.startQuietScan();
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
    LogUtil.logWarn("GarbageCleanService", "onCreate");

    // When the agreement check fails, stopSelf ends the service and the early return keeps cleaner
    // null.
    if (!PrivacyAgreement.initIfAccepted(this)) {
      LogUtil.logWarn("GarbageCleanService", "onCreate stopSelf");
      stopSelf();
      return;
    }
    cleaner = new GarbageCleanServiceController(this);
    cleaner.onCreate();
    cleaner.setListener(new ServiceController.Listener() {
      @Override
      public void onSizeFound(long size) {
        notifyProgress(size);
      }

      @Override
      public void onScanEnd() {
        notifyCleanFinished();
      }

      @Override
      public void onCleanProgress(int progress, String name) {
        notifyItem(progress,name);
      }

      @Override
      public void onCleanFinished() {
        notifyError();
      }
    });
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if( cleaner != null )
      cleaner.onStartCommand(intent);
    // The intent goes to the controller first; the start mode returned is Service's default.
    return super.onStartCommand(intent, flags, startId);
  }

  private void notifyCleanFinished(){
    int length = callbacks.beginBroadcast();
    for( int idx=0;idx<length;idx++ ){
      try {
        callbacks.getBroadcastItem(idx).onStart();
      } catch (RemoteException e) {}
    }
    callbacks.finishBroadcast();
  }

  /**
   * beginBroadcast takes a snapshot of the live callbacks and must be paired with finishBroadcast
   * before the next broadcast can begin. A RemoteException from one client, for example one whose
   * process has died, is swallowed so the remaining clients still get the update.
   */
  private void notifyProgress(long size){
    int length = callbacks.beginBroadcast();
    for( int idx=0;idx<length;idx++ ){
      try {
        callbacks.getBroadcastItem(idx).onSizeUpdate(size);
      } catch (RemoteException e) {}
    }
    callbacks.finishBroadcast();
  }

  private void notifyItem(int progress,String name){
    int length = callbacks.beginBroadcast();
    for( int idx=0;idx<length;idx++ ){
      try {
        callbacks.getBroadcastItem(idx).onMessage(progress,name);
      } catch (RemoteException e) {}
    }
    callbacks.finishBroadcast();
  }

  private void notifyError(){
    int length = callbacks.beginBroadcast();
    for( int idx=0;idx<length;idx++ ){
      try {
        callbacks.getBroadcastItem(idx).onFinish();
      } catch (RemoteException e) {}
    }
    callbacks.finishBroadcast();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    LogUtil.logWarn("GarbageCleanService", "onDestroy");
    // cleaner is null when onCreate returned early, and then there is nothing to release.
    if(cleaner != null){
      cleaner.onDestroy();
    }

  }

}
