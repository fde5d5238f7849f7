/*
 * Resets a context's resource density to the display's initial density. getDefaultDisplayDensity
 * asks the window manager service for a display id's initial density, returning -1 if the remote
 * call fails. setDefaultDisplay writes display 0's value into the context's Configuration, but
 * only on SDK levels above 23.
 */
package com.bravimex.wm;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.RemoteException;
import android.view.WindowManagerGlobal;

public class WindowManager {
    public static int getDefaultDisplayDensity(int displayId) {
        int result;
        try {
            result = WindowManagerGlobal.getWindowManagerService().getInitialDisplayDensity(displayId);
        } catch (RemoteException e) {
            result = -1;
        }

        return result;
    }

    public static void setDefaultDisplay(Context context) {
        int oVersion = Build.VERSION.SDK_INT;
        if (oVersion > 23) {
            Configuration config = context.getResources().getConfiguration();
            config.densityDpi = getDefaultDisplayDensity(0);
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }
}
