/*
 * Stand-in for the tmsdk security SDK (not served by any registry): the SDK's base for started
 * services, which do not bind.
 */
package tmsdk.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class TMSService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
