/*
 * Creates and upgrades a SQLite database with five tables: blacklists, settings, keywords,
 * messages and call logs. SQLiteOpenHelper calls onCreate when the file is first made, and
 * onUpgrade when the stored version is lower than DATABASE_VERSION. This upgrade drops every table
 * and recreates it, so all stored rows are lost. The column constants are shared with the
 * contract's projections and the provider's queries. Every column except _id is TEXT, so callers
 * convert numbers and flags themselves.
 */
package com.bravimex.smartassist.features.interception.Guard.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravimex.smartassist.base.log.LogUtil;

/**
 * Database helper creating the interception tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "mobilesafe.db";
    /**
     * Raising this number makes the helper run onUpgrade on existing databases, which empties
     * them.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * Each table declares _id INTEGER PRIMARY KEY, so SQLite fills it with the row id when an
     * insert leaves it out.
     */
    public static final String _ID = "_id";
    public static final String TABLE_BLACKLISTS = "blacklists";
    public static final String BLACKLIST_NAME = "name";

    public static final String BLACKLIST_NUMBER = "number";
    public static final String BLACKLIST_LOCATION = "location";
    public static final String TABLE_SETTINGS = "settings";

    public static final String SETTING_NOTIFICATION = "notification";

    public static final String SETTING_UNKNOWN = "unknown";
    public static final String SETTING_EMPTY = "empty";
    public static final String TABLE_KEYWORDS = "keywords";
    public static final String KEYWORD = "keyword";
    public static final String TABLE_MESSAGES = "messages";
    public static final String MESSAGE_ADDRESS = "address";
    public static final String MESSAGE_PERSON = "person";
    public static final String MESSAGE_BODY = "body";
    public static final String MESSAGE_READ = "read";
    public static final String MESSAGE_DATE = "date";
    public static final String MESSAGE_TYPE = "type";
    public static final String MESSAGE_SERVICE_CENTER = "service_center";
    public static final String TABLE_CALLLOGS = "calllogs";
    /**
     * Names such as number, type, name, date and location repeat across tables; each constant only
     * has meaning together with its own table.
     */
    public static final String CALL_NUMBER = "number";
    public static final String CALL_TYPE = "type";
    public static final String CALL_NAME = "name";
    public static final String CALL_DATE = "date";
    public static final String CALL_LOCATION = "location";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_BLACKLISTS + " (" + _ID + " INTEGER PRIMARY KEY,"
                + BLACKLIST_NAME + " TEXT,"
                + BLACKLIST_NUMBER + " TEXT,"
                + BLACKLIST_LOCATION + " TEXT"
                + ");");

        // The three options are separate TEXT columns on a row, not one row per option.
        db.execSQL("CREATE TABLE " + TABLE_SETTINGS + " (" + _ID + " INTEGER PRIMARY KEY,"
                + SETTING_EMPTY + " TEXT,"
                + SETTING_NOTIFICATION + " TEXT,"
                + SETTING_UNKNOWN + " TEXT"
                + ");");

        db.execSQL("CREATE TABLE " + TABLE_KEYWORDS + " (" + _ID + " INTEGER PRIMARY KEY,"
                + KEYWORD + " TEXT"
                + ");");

        db.execSQL("CREATE TABLE " + TABLE_MESSAGES + " (" + _ID + " INTEGER PRIMARY KEY,"
                + MESSAGE_ADDRESS + " TEXT,"
                + MESSAGE_PERSON + " TEXT,"
                + MESSAGE_BODY + " TEXT,"
                + MESSAGE_READ + " TEXT,"
                + MESSAGE_DATE + " TEXT,"
                + MESSAGE_TYPE + " TEXT,"
                + MESSAGE_SERVICE_CENTER + " TEXT"
                + ");");

        db.execSQL("CREATE TABLE " + TABLE_CALLLOGS + " (" + _ID + " INTEGER PRIMARY KEY,"
                + CALL_NUMBER + " TEXT,"
                + CALL_TYPE + " TEXT,"
                + CALL_NAME + " TEXT,"
                + CALL_DATE + " TEXT,"
                + CALL_LOCATION + " TEXT"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The helper passes DATABASE_VERSION as newVersion and calls this only when oldVersion is
        // lower, so the check holds on every upgrade: coming from version 1, all five tables are
        // dropped and rebuilt empty.
        if (oldVersion != DATABASE_VERSION) {
            LogUtil.logWarn("DBHelper", "Destroying old data during upgrade.");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BLACKLISTS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SETTINGS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_KEYWORDS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALLLOGS);
            // Rebuilding through onCreate keeps the upgraded schema identical to a fresh
            // install's.
            onCreate(db);
        }
    }

}
