/*
 * Keeps a single SQLite helper whose table_menu holds one row per menu entry keyed by eventId. On
 * first creation the table is made and filled with every row of the menu content provider.
 * syncLabels later overwrites only the label column from the provider's label query, matched by
 * eventId.
 */
package com.bravimex.smartassist.features.main.menu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Database for the main menu items.
 */
public class MenuDatabaseHelper extends SQLiteOpenHelper {

  // Database name
  private static final String DATABASE_NAME = "menu.db";

  // Database version
  private static final int VERSION = 1;

  private Context context;

  private static MenuDatabaseHelper instance = null;

  /**
   * Holds the application context, so the singleton does not keep an Activity alive.
   */
  public static synchronized MenuDatabaseHelper getInstance(Context context) {

    if (instance == null) {
      instance = new MenuDatabaseHelper(context.getApplicationContext(), DATABASE_NAME, null,
          VERSION);
    }
    return instance;
  }

  private MenuDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
      int version) {
    super(context, name, factory, version);
    this.context = context;
  }

  /**
   * Runs only when the database does not exist yet. Rows go through the database passed in, since
   * getWritableDatabase cannot be called while it is being created.
   */
  @Override public void onCreate(SQLiteDatabase sqLiteDatabase) {
    createTable(sqLiteDatabase);
    populateTable(context, sqLiteDatabase);
  }

  @Override public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

  }

  private void createTable(SQLiteDatabase database) {
    // eventId is the primary key, so insert rejects a second row with the same id.
    database.execSQL("CREATE TABLE IF NOT EXISTS table_menu ( "
        + "icon BLOB, iconPress BLOB, label"
        + " TEXT, displayUnread INTEGER  NOT NULL DEFAULT 0, "
        + "componentName TEXT,menuType TEXT,"
        + "startForResult INTEGER NOT NULL DEFAULT 0, eventId"
        + " TEXT PRIMARY KEY);");
  }

  private void populateTable(Context context, SQLiteDatabase database) {

    copyMenuRows(context, database);
  }

  /**
   * Copy menu rows from contentProvider to database
   */
  public static void copyMenuRows(Context context, SQLiteDatabase database) {
    // Each provider row becomes a MenuRecord holding bitmaps (useDrawable false) and is inserted.
    // A null cursor copies nothing.
    Cursor cursor = context.getContentResolver()
        .query(Uri.parse("content://com.bravimex.smartassist.menu"), null, null, null, null);
    if (cursor != null) {
      while (cursor.moveToNext()) {
        MenuRecord menuRecord = new MenuRecord(context, cursor, false);
        menuRecord.saveToDatabase(database);
      }
      cursor.close();
    }
  }

  /**
   * Provider rows whose eventId has no table row update nothing. Getting the instance here may
   * create the database, in which case the full copy runs first.
   */
  public static void syncLabels(Context context) {
    Cursor cursor = context.getContentResolver()
        .query(Uri.parse("content://com.bravimex.smartassist.menu/label"), null, null, null, null);
    if (cursor != null) {
      MenuDatabaseHelper mdp = MenuDatabaseHelper.getInstance(context);
      SQLiteDatabase db = mdp.getWritableDatabase();
      while (cursor.moveToNext()) {
        ContentValues values = new ContentValues();
        values.put("label",
            cursor.getString(cursor.getColumnIndex("label")));
        db.update("table_menu", values,
            "eventId=?",
            new String[] { cursor.getString(cursor.getColumnIndex("eventId")) });
      }
      cursor.close();
    }
  }
}
