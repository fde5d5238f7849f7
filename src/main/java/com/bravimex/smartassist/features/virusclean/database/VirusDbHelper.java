/*
 * Opens the virus.db SQLite database through SQLiteOpenHelper and, when the database is first
 * created, builds a single virus_table from the column names in VirusDbColumns. VirusRecordStore
 * gets its shared helper through the static getInstance and opens its writable connection from it.
 */
package com.bravimex.smartassist.features.virusclean.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VirusDbHelper extends SQLiteOpenHelper {

    /**
     * 内部数据库名
     */
    private static final String DB_NAME = "virus.db";
    /**
     * 数据库版本号
     */
    private static final int DB_VERSION = 1;

    public static final String TABLE_VIRUS = "virus_table";

    /**
     * Created lazily by getInstance and then reused. The constructor is public, so calling it
     * directly gives a separate helper instead of this shared one.
     */
    private static VirusDbHelper instance = null;

    public VirusDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static VirusDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new VirusDbHelper(context);
        }
        return instance;
    }

    /*
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate only when the database file does not exist yet, and IF
        // NOT EXISTS keeps a repeated run harmless. The id column autoincrements, and category and
        // scanResult fall back to 0 when an insert leaves them out.
        StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        builder.append(TABLE_VIRUS).append(" (");
        builder.append(VirusDbColumns.C_KEY_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        builder.append(VirusDbColumns.C_PACKAGE_NAME).append(" TEXT, ");
        builder.append(VirusDbColumns.C_SOFT_NAME).append(" TEXT, ");
        builder.append(VirusDbColumns.C_CATEGORY).append(" INTEGER DEFAULT 0, ");
        builder.append(VirusDbColumns.C_SCAN_RESULT).append(" INTEGER DEFAULT 0, ");
        builder.append(VirusDbColumns.C_PATH).append(" TEXT, ");
        builder.append(VirusDbColumns.C_VIRUS_NAME).append(" TEXT, ");
        builder.append(VirusDbColumns.C_VIRUS_DISCRIPTION).append(" TEXT, ");
        builder.append(VirusDbColumns.C_VIRUS_URL).append(" TEXT");
        builder.append(")");

        db.execSQL(builder.toString());
    }

    /*
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    
}
