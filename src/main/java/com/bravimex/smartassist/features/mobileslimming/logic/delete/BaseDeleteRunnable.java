package com.bravimex.smartassist.features.mobileslimming.logic.delete;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.mobileslimming.scan.SpaceController2;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for delete tasks. Subclasses override deleteFiles to delete checked files and record their
 * paths; run then removes those paths from MediaStore and posts the finish message.
 */
public class BaseDeleteRunnable implements Runnable {
    private static final String TAG = "BaseDeleteRunnable";
    private static final int MSG_DELETE_FINISH = 1;
    private static final int MAX_DELETE_BATCH = 500;
    protected Context context;
    protected SpaceController2 manager;
    protected List<String> deletedPaths = new ArrayList();

    protected int fileType;

    protected Callback callback;

    /**
     * Handler() binds to the looper of the thread that builds this object, so onDeleteFinish runs
     * there, not on the worker thread; that thread must have a Looper.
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
     * Default does nothing, so a plain instance only reports finish after the empty-list delay.
     */
    protected void deleteFiles() {

    }

    @Override
    public void run() {
        // Order matters: MediaStore rows are removed only for the paths deleteFiles recorded.
        deleteFiles();
        deleteFromMediaStore(deletedPaths);
    }

    public void deleteFromMediaStore(List<String> list) {
        long start;
        LogUtil.logWarn(TAG, "deleteFileInMediaStoreByBatch.");
        // With no context or nothing deleted, finish is still reported, after a 1000 ms delay.
        if (context == null || list.isEmpty()) {
            handler.sendEmptyMessageDelayed(MSG_DELETE_FINISH, 1000);
        } else {
            start = System.currentTimeMillis();
            Uri VIDEO_URI = MediaStore.Files.getContentUri("external");
            for (int from = 0; from < list.size(); from += MAX_DELETE_BATCH) {
            List<String> batch = list.subList(from, Math.min(from + MAX_DELETE_BATCH, list.size()));
            // One placeholder per path, e.g. 3 paths give "?,?,?", matching the values array so
            // each batch of rows goes in one delete call.
            StringBuilder whereArgs = new StringBuilder();
            whereArgs.append("?");
            for (int i = 0; i < batch.size() - 1; i++) {
                whereArgs.append(",?");
            }
            String whereClause = "_data IN(" + whereArgs.toString() + ")";
            if (!(context == null || list.isEmpty())) {
                ContentResolver cr = context.getContentResolver();
                String[] values = new String[batch.size()];
                batch.toArray(values);
                LogUtil.logWarn(TAG, "deleteFileInMediaStore,delete.");
                // Errors are only logged; the finish message is sent either way, so the callback
                // fires even if rows remain.
                try {
                    cr.delete(VIDEO_URI, whereClause, values);
                } catch (SQLiteFullException ex) {
                    LogUtil.logWarn(TAG, "Error, database or disk is full!!!" + ex);
                } catch (UnsupportedOperationException ex) {
                    LogUtil.logWarn(TAG, "Error, database is closed!!!");
                } catch (Exception ex) {
                    LogUtil.logWarn(TAG, "Error, other database exception!!!" + ex);
                }
            }
            }
            LogUtil.logWarn(TAG, "after cr.delete, dur:" + (System.currentTimeMillis() - start));
            handler.sendEmptyMessage(MSG_DELETE_FINISH);
        }
    }

    public void startDelete() {
        // Clears paths from any earlier run; onDeleteStart runs on the caller's thread before the
        // worker starts.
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
