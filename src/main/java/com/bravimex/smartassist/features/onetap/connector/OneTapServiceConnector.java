/*
 * Binds an activity to the one-tap AIDL service and keeps a snapshot of its status, cache size and
 * clean size. bindService starts the binding. When the binder arrives, onServiceConnected calls
 * init and then reads the three values into fields, and the getters return those fields. Until the
 * connection arrives, or if a remote call throws, the getters return their zero defaults.
 * unbindService releases the connection that bindService made on the same activity.
 */
package com.bravimex.smartassist.features.onetap.connector;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.bravimex.smartassist.OneTapService;
import com.bravimex.smartassist.common.util.AppHelper;

public class OneTapServiceConnector {
    private Activity activity;
    /**
     * Set when the service connects and cleared when it disconnects; stays null until the system
     * delivers the binder.
     */
    OneTapService service = null;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = OneTapService.Stub.asInterface(binder);
            try {
                service.init();
                // The three values are read once, right after init, and not refreshed later, so
                // the getters report the state at connect time.
                status = service.getStatus();
                cacheSize = service.getCacheSize();
                cleanSize = service.getCleanSize();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    private int status = 0;
    private long cacheSize = 0L;
    private long cleanSize = 0L;

    public OneTapServiceConnector(Activity activity) {
        this.activity = activity;
    }

    public void bindService() {
        // The service is found by this action, and resolution is limited to the package that
        // AppHelper.getPackageName returns.
        Intent intent = new Intent("com.bravimex.smartassist.OneTapAidlService");
        intent.setPackage(AppHelper.getPackageName());
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public int getStatus() {
        return status;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public long getCleanSize() {
        return cleanSize;
    }

    public void unbindService() {
        activity.unbindService(serviceConnection);
    }

}
