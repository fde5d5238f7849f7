/*
 * Broadcast receiver that acts only after the privacy agreement is accepted and the intent carries
 * an action. A silent-install-finished broadcast passes its InstallCode extra on to
 * InstallManager. A date or time change triggers the virus-scan and one-tap notifications on a new
 * background thread.
 */
package com.bravimex.smartassist.features.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.main.util.OneTapNotifier;
import com.bravimex.smartassist.features.main.util.VirusNotifier;
import com.bravimex.smartassist.features.main.privacyclause.PrivacyAgreement;
import com.bravimex.smartassist.features.upgrade.core.install.InstallManager;

public class MainReceiver extends BroadcastReceiver {
    private static final String logTag = MainReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before acceptance are dropped entirely, not queued.
        if (intent != null && intent.getAction() != null && PrivacyAgreement.isAgreementAccepted(context)) {
            handleBroadcast(intent, context);
        }
    }

    private void handleBroadcast(Intent intent, Context context) {
        if (intent.getAction().equals("com.bravimex.smartassist.silent_install_finish")) {
            // A missing InstallCode extra is reported as 0.
            int status = intent.getIntExtra("InstallCode", 0);
            InstallManager.getInstance().sendInstallStatus(status);
        } else if ("ape.assist.ACTION_HALF_HOUR_TICK".equals(intent.getAction())) {

        }
        String action = intent.getAction();
        if (Intent.ACTION_DATE_CHANGED.equals(action)
                || Intent.ACTION_TIME_CHANGED.equals(action)) {
            // The notifications run on a new thread so that onReceive returns at once, and they
            // use AppHelper's application context rather than the receiver's context.
            new Thread() {
                public void run() {
                    VirusNotifier.notifyVirusScan(AppHelper.getAppContext());
                    OneTapNotifier.notifyOneTap(AppHelper.getAppContext());
                };
            }.start();

        }
    }

}
