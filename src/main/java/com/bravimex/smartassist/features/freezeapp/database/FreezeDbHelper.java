/*
 * Opens freeze.db at version 1 and, when the file is first created, builds the one
 * freeze_app_table from the FreezeAppColumns names; FreezeAppDao reaches it through getInstance.
 */
package com.bravimex.smartassist.features.freezeapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FreezeDbHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "freeze.db";
    public static final String TABLE_NAME = "freeze_app_table";
    private static FreezeDbHelper instance = null;

    public FreezeDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }
    /**
     * Creates the helper on first call and returns that same object afterwards, whatever context
     * later callers pass.
     */
    public static FreezeDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FreezeDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        sql.append(TABLE_NAME).append(" (");
        // AUTOINCREMENT keeps ids from being reused after deletes; package name has no unique
        // constraint, so two rows may share one.
        sql.append(FreezeAppColumns.COLUMN_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append(FreezeAppColumns.COLUMN_PACKAGE_NAME).append(" TEXT, ");
        sql.append(FreezeAppColumns.COLUMN_LABEL).append(" TEXT, ");
        // Rows inserted without a freeze time or state get 0 for it.
        sql.append(FreezeAppColumns.COLUMN_FREEZE_TIME).append(" LONG DEFAULT 0, ");
        sql.append(FreezeAppColumns.COLUMN_STATE).append(" INTEGER DEFAULT 0");
        sql.append(")");
        db.execSQL(sql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
