/*
 * Runs a virus scan on a dedicated background thread by posting numbered messages to a Handler
 * bound to that thread's looper. startScan2 creates the thread and posts 100, which initializes
 * the scanner and, on success, chains to 102 for installed packages and then 104 for uninstalled
 * APKs. Each step posts the next only while the handler field is non-null. Results and init errors
 * go to the QScanListener set through setScanListener. stopScan, called directly or through the
 * 105 message from requestFree, drops pending messages, nulls the handler, frees the scanner and
 * quits the thread.
 */
package com.bravimex.smartassist.features.virusclean;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.bravimex.smartassist.base.log.LogUtil;

import tmsdk.common.module.qscanner.QScanListener;
import tmsdk.common.module.qscanner.QScannerManagerV2;
import tmsdk.fg.creator.ManagerCreatorF;

public class VirusScanManager {

    private final String tag = "VirusScanManager";

    /**
     * Created lazily by getInstance; the constructor is still public, so other instances can also
     * exist.
     */
    private static VirusScanManager instance = null;

    HandlerThread scanThread = null;
    Handler handler = null;

    private QScannerManagerV2 scanner;
    private boolean scanning;
    private QScanListener scanListener = null;

    /** The last message handled by the scan thread, or -1 when idle. */
    int lastMessage = -1;

    public VirusScanManager() {
        scanning = false;
        scanner = ManagerCreatorF.getManager(QScannerManagerV2.class);
    }

    /**
     * Synchronized so that two threads calling at once cannot both see null and each create a
     * manager.
     */
    public static synchronized VirusScanManager getInstance() {
        if (instance == null) {
            instance = new VirusScanManager();
        }
        return instance;
    }

    public void setScanListener(QScanListener listener) {
        scanListener = listener;
    }

    private void initHandler(Looper looper) {
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                // Recorded before dispatch, so getState reports a step as soon as it begins, e.g.
                // 102 while the installed-package scan is still running.
                lastMessage = msg.what;
                switch (msg.what) {
                    case 100:
                        int ret = scanner.initScanner();
                        // A nonzero result from initScanner goes to the listener as the error
                        // code, and no scan message is posted, so the chain ends here.
                        if (ret != 0) {
                            if (scanListener != null) {
                                scanListener.onScanError(ret);
                            }
                            break;
                        }
                        // The field is read once into a local so that the null check and the send
                        // use the same reference even if stopScan clears the field in the
                        // meantime.
                        Handler first = handler;
                        if (first != null) {
                            first.sendEmptyMessage(102); // MSG_CLOUD_SCAN_INSTALLED_PKGS
                        }
                        break;
                    case 101:
                        scanner.scanInstalledPackages(2, null, scanListener, 4, 10000L);
                        break;
                    case 102:
                        scanner.scanInstalledPackages(6, null, scanListener, 4, 60000L);
                        LogUtil.logWarn(tag, "MSG_CLOUD_SCAN_INSTALLED_PKGS end!");
                        Handler next = handler;
                        if (next != null) {
                            next.sendEmptyMessage(104); // MSG_CLOUD_SCAN_UNINSTALLED_APKS
                        }
                        break;
                    case 103:
                        int res = scanner.scanUninstallApks(2, null, scanListener, 10000L);
                        LogUtil.logWarn(tag, "scanUninstall:" + res);
                        break;
                    case 104:
                        scanner.scanUninstallApks(6, null, scanListener, 30000L);
                        LogUtil.logWarn(tag, "MSG_CLOUD_SCAN_UNINSTALLED_APKS end!");
                        break;
                    case 105:
                        LogUtil.logWarn(tag, "MSG_FREE");
                        // Runs on the scan thread itself, so the immediate messages queued before
                        // 105 have already been handled when teardown starts.
                        stopScan();
                        break;
                }
            }
        };
    }

    public int getState() {
        return lastMessage;
    }

    public void startScan2() {
        // A second start first tears down the running scan, so only one scan thread is live at a
        // time.
        if (scanning) {
            stopScan();
        }
        lastMessage = -1;
        scanThread = new HandlerThread("virus-scan");
        scanThread.start();
        // getLooper waits until the started thread has prepared its looper, so the handler must be
        // built after start() and before the first send.
        initHandler(scanThread.getLooper());
        handler.sendEmptyMessage(100);
        scanning = true;
        LogUtil.logWarn(tag, "startScan(), initScanner success");
    }

    public void requestFree() {
        LogUtil.logWarn(tag, "sendMsgToFree");
        // Does nothing if no scan has been started or if stopScan has already run.
        if (handler != null) {
            handler.sendEmptyMessage(105);
        }
    }

    public void stopScan() {
        LogUtil.logWarn(tag, "stopScan");
        lastMessage = -1;
        if (handler != null) {
            // Dropping queued messages and then nulling the field keeps a step that is already
            // running from posting its successor.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        scanner.cancelScan();
        scanner.freeScanner();
        if (scanThread.isAlive()) {
            scanThread.quit();
        }

        scanning = false;
    }
}
