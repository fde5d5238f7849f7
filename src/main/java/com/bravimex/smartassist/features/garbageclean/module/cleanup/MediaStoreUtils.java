package com.bravimex.smartassist.features.garbageclean.module.cleanup;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.provider.MediaStore;

import com.bravimex.smartassist.base.log.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Media store helper
 *
 */
public class MediaStoreUtils {

    // SQLite's default limit on bound variables per statement in older releases.
    private static final int MAX_BATCH = 999;

    /**
     * Delete files from the media database, in batches of at most MAX_BATCH paths
     */
    public static void deleteFromMediaStore(Context context, Collection<String> paths) {
        if (context == null) {
            return;
        }
        LogUtil.logWarn("GarbageCleanUtils", "deleteFileInMediaStore.");
        List<String> deletedList = new ArrayList<String>();
        // Copies the paths into a list so the placeholders and bound arguments have one fixed order.
        deletedList.addAll(paths);
        Uri uri = MediaStore.Files.getContentUri("external");
        StringBuilder where = new StringBuilder();
        where.append("?");
        // One placeholder per path, up to MAX_BATCH: 3 paths give "_data IN(?,?,?)". An empty set
        // still builds "IN(?)", but returns below before any query.
        for (int i = 0; i < Math.min(deletedList.size(), MAX_BATCH) - 1; i++) {
            where.append(",?");
        }
        where.insert(0, MediaStore.Files.FileColumns.DATA + " IN(");
        where.append(')');

        if (context == null || deletedList.isEmpty()) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        String[] ext = new String[Math.min(deletedList.size(), MAX_BATCH)];
        LogUtil.logWarn("GarbageCleanUtils", "deleteFileInMediaStore,delete.");
        for (int start = 0; start < deletedList.size(); start += ext.length) {
            // A short last batch repeats its final path to fill every placeholder.
            for (int j = 0; j < ext.length; j++) {
                ext[j] = deletedList.get(Math.min(start + j, deletedList.size() - 1));
            }
            try {
                // Each path is bound as an argument, not spliced into the SQL. Failures are logged and
                // swallowed, so the caller gets no signal.
                resolver.delete(uri, where.toString(), ext);
            } catch (SQLiteFullException e) {
                LogUtil.logWarn("GarbageCleanUtils", "Error, database or disk is full!!!" + e);
            } catch (UnsupportedOperationException e1) {
                LogUtil.logWarn("GarbageCleanUtils", "Error, database is closed!!!");
            } catch (Exception e2) {
                LogUtil.logWarn("GarbageCleanUtils", "Error, other database exception!!!" + e2);
            }
        }
    }
}
