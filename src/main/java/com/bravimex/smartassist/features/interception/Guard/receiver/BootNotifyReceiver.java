/*
 * Re-posts the blocked-call and blocked-SMS notifications after a boot-completed broadcast, but
 * only when block notifications are switched on in the block list settings. Any other action is
 * ignored. A new BlockListManager is built from the given context for each broadcast.
 */
package com.bravimex.smartassist.features.interception.Guard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravimex.smartassist.features.interception.Guard.BlockListManager;
import com.bravimex.smartassist.features.interception.Guard.GuardNotifier;

/**
 * Boot receiver to notify blocked records
 */
public class BootNotifyReceiver extends BroadcastReceiver {

    private BlockListManager guardSettings;

    @Override
    public void onReceive(Context context, Intent intent) {
        guardSettings = new BlockListManager(context);
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            if (guardSettings.isBlockNotificationEnabled()) {
                GuardNotifier.getInstance(context).notifyCallBlocked();
                GuardNotifier.getInstance(context).notifySmsBlocked();
            }
        }
    }

}
