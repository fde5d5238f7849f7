/*
 * Sets up the updater when given the Application. It disables the list activity, job service and
 * receiver components on a background thread. It then initializes AutoUpdateManager with the
 * application and registers that manager's ActivityTracker. Registration has to happen here so the
 * manager sees every activity's resume, pause, create and destroy events from then on.
 */
package com.bravimex.smartassist.features.upgrade.init;

import android.app.Application;
import android.content.Context;

import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.upgrade.core.setting.AutoUpdateManager;

public class UpgradeInitializer {

    public static void initialize(Application application) {
        // disable updater elements at first
        setComponentsEnabled(application,false);

        AutoUpdateManager.getInstance().init(application);
        application.registerActivityLifecycleCallbacks(AutoUpdateManager.getInstance().getActivityTracker());
    }

    private static void setComponentsEnabled(final Context context, final boolean enabled) {
        final String[] components = new String[]{ "com.bravimex.smartassist.features.upgrade.ui.AppListActivity",
                "com.bravimex.smartassist.features.upgrade.core.service.UpdateJobService",
                "com.bravimex.smartassist.features.upgrade.core.receiver.UpdateReceiver"
        };
        // Component changes run on a new thread, so they may finish after initialize has returned.
        new Thread(){
            @Override
            public void run() {
                if(enabled) {
                    AppHelper.enableComponents(components, context);
                } else {
                    AppHelper.disableComponents(components, context);
                }
            }
        }.start();
    }
}
