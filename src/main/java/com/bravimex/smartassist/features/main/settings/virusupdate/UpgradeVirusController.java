/*
 * Checks for virus-library updates and applies them through the tmsdk UpdateManager, reporting
 * back to one UpdateStateListener. startCheck runs the check on a new thread. A finished check
 * with a non-null result immediately requests the update. The check result, update start and
 * update finish are posted as messages 1, 2 and 3 to a Handler, which calls the listener on the
 * thread that built the controller. updateAvailable is reset at the start of each check and set by
 * any check event.
 */
package com.bravimex.smartassist.features.main.settings.virusupdate;

import android.os.Handler;
import android.os.Message;

import com.bravimex.smartassist.base.log.LogUtil;

import tmsdk.common.creator.ManagerCreatorC;
import tmsdk.common.module.update.CheckResult;
import tmsdk.common.module.update.ICheckListener;
import tmsdk.common.module.update.IUpdateListener;
import tmsdk.common.module.update.UpdateInfo;
import tmsdk.common.module.update.UpdateManager;

/**
 * 用于病毒库升级.
 */

public class UpgradeVirusController {
    private boolean updateAvailable = false;
    private UpdateManager updateManager;
    private UpdateStateListener listener;
    public void setListener(UpdateStateListener listener) {
        this.listener = listener;
    }
    public interface UpdateStateListener {
        void onUpdateResult(boolean state);
        void onUpdateStarted2();
        void onUpdateFinished2();
    }

    /**
     * The no-argument Handler binds to the looper of the constructing thread. The controller must
     * therefore be built on a looper thread, such as the main thread, for listener calls to arrive
     * there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // obj is true when the check produced a result and false when the result was
                    // null.
                    boolean state = (boolean) msg.obj;
                    if (listener != null) {
                        listener.onUpdateResult(state);
                    }
                    break;
                case 2:
                    if (listener != null) {
                        listener.onUpdateStarted2();
                    }
                    break;
                case 3:
                    if (listener != null) {
                        listener.onUpdateFinished2();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public UpgradeVirusController() {
        updateManager = ManagerCreatorC.getManager(UpdateManager.class);
    }

    /**
     * Each call starts its own thread, so checkForUpdates never blocks the caller.
     */
    public void startCheck() {
        new Thread(new Runnable() {
            public void run() {
                checkForUpdates();
            }
        }).start();
    }

    /**
     * Both cancel callbacks only log or do nothing, so the listener gets no message when the work
     * is cancelled.
     */
    public void cancelUpdate() {
        updateManager.cancel();
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }
    /**
     * check病毒库是否有升级
     */
    private void checkForUpdates() {
        LogUtil.logWarn("UpgradeVirusController","checkAndUpdateVirusLib()");
        // Reset so that events from an earlier check do not carry over. The dialog reads this flag
        // to tell a failed check from an up-to-date library.
        updateAvailable = false;
        updateManager.check(1073741824L, new ICheckListener() {
            @Override
            public void onCheckCanceled() {
            }
            @Override
            public void onCheckEvent(int i) {
                LogUtil.logWarn("UpgradeVirusController","onCheckEvent:" + i);
                updateAvailable = true;
            }
            @Override
            public void onCheckFinished(CheckResult checkResult) {
                LogUtil.logWarn("UpgradeVirusController","onCheckFinished");
                if (checkResult != null) {
                    LogUtil.logWarn("UpgradeVirusController","CheckResult!=null");
                    // The update is requested before message 1 is sent, so a true result is
                    // followed by messages 2 and 3 from the update callbacks.
                    applyUpdate(checkResult);
                } else {
                    LogUtil.logWarn("UpgradeVirusController","CheckResult=null");
                }
                Message message = new Message();
                message.what = 1;
                message.obj = checkResult == null ? false : true;
                handler.sendMessage(message);
            }

            @Override
            public void onCheckStarted() {
                LogUtil.logWarn("UpgradeVirusController","onCheckStarted");
            }
        }, -1);
    }

    /**
     * 升级病毒库
     */
    private void applyUpdate(CheckResult checkResult) {
        updateManager.update(checkResult.mUpdateInfoList, new IUpdateListener() {
            @Override
            public void onProgressChanged(UpdateInfo updateInfo, int i) {
                LogUtil.logWarn("UpgradeVirusController","onProgressChanged");
            }
            @Override
            public void onUpdateCanceled() {
                LogUtil.logWarn("UpgradeVirusController","onUpdateCanceled");
            }
            @Override
            public void onUpdateEvent(UpdateInfo updateInfo, int i) {
                LogUtil.logError("UpgradeVirusController","onUpdateEvent");
            }
            @Override
            public void onUpdateFinished() {
                LogUtil.logWarn("UpgradeVirusController","onUpdateFinished");
                handler.sendEmptyMessage(3);
            }
            @Override
            public void onUpdateStarted() {
                LogUtil.logWarn("UpgradeVirusController","onUpdateStarted");
                handler.sendEmptyMessage(2);
            }
        });
    }
}
