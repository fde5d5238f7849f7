/*
 * Stand-in for the tmsdk security SDK (not served by any registry): the SDK's broadcast receiver
 * base, handing each broadcast to doOnRecv for subclasses.
 */
package tmsdk.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TMSBootReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        doOnRecv(context, intent);
    }

    public void doOnRecv(Context context, Intent intent) {
    }
}
