/*
 * Runs one deletion job on a new thread and reports its start and end through Callback.
 * startDelete clears deletedPaths, calls onDeleteStart on the calling thread and starts a thread
 * that calls run. run lets the subclass's deleteFiles remove files and fill deletedPaths, then
 * removes those paths from the MediaStore. The finish is posted to handler, so onDeleteFinish
 * arrives on the thread that built the runnable rather than on the worker.
 */
package com.bravimex.smartassist.features.mobileslimming.logic.delete;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.garbageclean.module.cleanup.MediaStoreUtils;
import com.bravimex.smartassist.features.mobileslimming.scan.SpaceController2;

import java.util.ArrayList;
import java.util.List;

public class BaseDeleteRunnable implements Runnable {
    private static final String TAG = "BaseDeleteRunnable";
    private static final int MSG_DELETE_FINISH = 1;
    protected Context context;
    protected SpaceController2 manager;
    protected List<String> deletedPaths = new ArrayList();

    protected int fileType;

    protected Callback callback;

    /**
     * Built with no Looper argument, so it binds to the Looper of the thread constructing this
     * object; that thread must have one, such as the main thread.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DELETE_FINISH:
                    LogUtil.logWarn(TAG, "mDeleteHandler MSG_DELETE_FINISH");
                    if (callback != null) {
                        callback.onDeleteFinish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public BaseDeleteRunnable(Context context, int fileType) {
        this.context = context;
        this.manager = SpaceController2.getInstance();
        this.fileType = fileType;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Does nothing here; subclasses override it to delete files, update the controller's list and
     * add each deleted path to deletedPaths.
     */
    protected void deleteFiles() {

    }

    @Override
    public void run() {
        deleteFiles();
        deleteFromMediaStore(deletedPaths);
    }

    public void deleteFromMediaStore(List<String> list) {
        long start;
        LogUtil.logWarn(TAG, "deleteFileInMediaStoreByBatch.");
        // With no context or nothing deleted, the finish message is still sent, one second later,
        // so onDeleteFinish is reached either way.
        if (context == null || list.isEmpty()) {
            handler.sendEmptyMessageDelayed(MSG_DELETE_FINISH, 1000);
        } else {
            start = System.currentTimeMillis();
            MediaStoreUtils.deleteFromMediaStore(context, list);
            LogUtil.logWarn(TAG, "after cr.delete, dur:" + (System.currentTimeMillis() - start));
            handler.sendEmptyMessage(MSG_DELETE_FINISH);
        }
    }

    public void startDelete() {
        deletedPaths.clear();
        if (callback != null) {
            callback.onDeleteStart();
        }
        Thread thread = new Thread(this);
        thread.start();
    }

    public interface Callback {
        void onDeleteStart();

        void onDeleteFinish();
    }
}
