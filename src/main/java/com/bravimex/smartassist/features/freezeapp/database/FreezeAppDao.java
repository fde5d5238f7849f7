/*
 * Stores AppInfo rows in the freeze table through one writable database handle, opened once from
 * the FreezeDbHelper singleton and kept for every call. Each query asks for
 * FreezeAppColumns.COLUMNS, so fromCursor can read fields by fixed position. Each write builds its
 * values with toValues, which leaves out the id so SQLite assigns it. Update, delete and single
 * lookup match rows by package name, and getByState filters by state, sorted by freeze time.
 */
package com.bravimex.smartassist.features.freezeapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravimex.smartassist.features.freezeapp.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class FreezeAppDao {
    private static FreezeAppDao instance;

    private FreezeDbHelper dbHelper;
    private SQLiteDatabase database;

    /**
     * Creates the instance on first call; later calls ignore their context and return the same
     * object.
     */
    public static FreezeAppDao getInstance(Context context) {
        if (instance == null) {
            instance = new FreezeAppDao(context);
        }
        return instance;
    }

    private FreezeAppDao(Context context) {
        dbHelper = FreezeDbHelper.getInstance(context.getApplicationContext());
        // None of the methods below closes this handle; it lives as long as the singleton.
        database = dbHelper.getWritableDatabase();
    }

    public List<AppInfo> getAll() {
        Cursor cursor = database.query(FreezeDbHelper.TABLE_NAME, FreezeAppColumns.COLUMNS, null, null, null, null, null);
        List<AppInfo> result = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AppInfo appInfo = fromCursor(cursor);
                if (appInfo != null) {
                    result.add(appInfo);
                }
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Returns rows whose state equals the argument, oldest freeze time first; the state is bound
     * as text, so 1 is passed as "1".
     */
    public List<AppInfo> getByState(long state) {
        StringBuilder selections = new StringBuilder();
        selections.append(FreezeAppColumns.COLUMN_STATE + "=?");
        String[] args = new String[]{String.valueOf(state)};
        Cursor cursor = database.query(FreezeDbHelper.TABLE_NAME, FreezeAppColumns.COLUMNS, selections.toString(), args, null, null, FreezeAppColumns.COLUMN_FREEZE_TIME + " asc");
        List<AppInfo> result = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AppInfo appInfo = fromCursor(cursor);
                if (appInfo != null) {
                    result.add(appInfo);
                }
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Returns the new row id, or -1 if SQLite reports a failed insert.
     */
    public long insert(AppInfo appInfo) {
        return database.insert(FreezeDbHelper.TABLE_NAME, null, toValues(appInfo));
    }

    /**
     * Rewrites every row with this package name and returns how many changed; 0 means none
     * matched. The id is not among the values, so it stays as it was.
     */
    public int update(AppInfo appInfo) {
        StringBuilder selections = new StringBuilder();
        selections.append(FreezeAppColumns.COLUMN_PACKAGE_NAME + "=?");
        String[] args = new String[]{String.valueOf(appInfo.getPackageName())};
        return database.update(FreezeDbHelper.TABLE_NAME, toValues(appInfo), selections.toString(), args);
    }

    public int delete(String packageName) {
        StringBuilder selections = new StringBuilder();
        selections.append(FreezeAppColumns.COLUMN_PACKAGE_NAME + "=?");
        return database.delete(FreezeDbHelper.TABLE_NAME, selections.toString(), new String[]{packageName});
    }

    /**
     * Returns null when no row matches; if several rows share the package name, the loop keeps the
     * last one read.
     */
    public AppInfo getByPackageName(String packageName) {
        StringBuilder selections = new StringBuilder();
        selections.append(FreezeAppColumns.COLUMN_PACKAGE_NAME + "=?");
        Cursor cursor = database.query(FreezeDbHelper.TABLE_NAME, FreezeAppColumns.COLUMNS, selections.toString(), new String[]{packageName}, null, null, null);
        AppInfo result = null;
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                cursor.close();
            } else {
                while (cursor.moveToNext()) {
                    result = fromCursor(cursor);
                }
                cursor.close();
            }
        }
        return result;
    }


    /**
     * Reads columns by position, so the cursor must come from a query that used
     * FreezeAppColumns.COLUMNS in its declared order.
     */
    private AppInfo fromCursor(Cursor cursor) {
        long uid = cursor.getLong(FreezeAppColumns.DEFAULT_ID_INDEX);
        String packageName = cursor.getString(FreezeAppColumns.DEFAULT_PACKAGE_NAME_INDEX);
        String label = cursor.getString(FreezeAppColumns.DEFAULT_LABEL_INDEX);
        long freezeTime = cursor.getLong(FreezeAppColumns.DEFAULT_FREEZE_TIME_INDEX);
        int state = cursor.getInt(FreezeAppColumns.DEFAULT_STATE_INDEX);
        AppInfo entity = new AppInfo();
        entity.setUid(uid);
        entity.setPackageName(packageName);
        entity.setLabel(label);
        entity.setFreezeTime(freezeTime);
        entity.setState(state);
        return entity;
    }

    /**
     * Only package name, label, freeze time and state are stored; the id is left to the database
     * and nothing else on AppInfo is written.
     */
    private ContentValues toValues(AppInfo entity) {
        ContentValues cv = new ContentValues();
        cv.put(FreezeAppColumns.COLUMN_PACKAGE_NAME, entity.getPackageName());
        cv.put(FreezeAppColumns.COLUMN_LABEL, entity.getLabel());
        cv.put(FreezeAppColumns.COLUMN_FREEZE_TIME, entity.getFreezeTime());
        cv.put(FreezeAppColumns.COLUMN_STATE, entity.getState());
        return cv;
    }
}
