/*
 * insert copies the values, gives each row an _id equal to its 1-based position and returns a URI
 * ending in that id. query ignores selection and order and returns every row, projected onto the
 * requested columns. update changes nothing and returns 0, so GuardSupport.settings always falls
 * through to insert here.
 */
package com.bravimex.smartassist.features.interception.support;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Test stand-in for a phone provider the guard reads or writes (call log, SMS): an in-memory
 * table with insert and query; deletes are only recorded, by their selection arguments.
 */
public class TableProvider extends ContentProvider {
    /**
     * Rows are kept in insertion order, which tests rely on when they read rows.get(0).
     */
    public final List<ContentValues> rows = new ArrayList<>();
    /**
     * One entry per delete call; an entry is null when the delete had no args.
     */
    public final List<String[]> deletes = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        // The third insert, for example, gets _id 3 and a URI ending in /3.
        row.put("_id", rows.size() + 1);
        rows.add(row);
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The projection must be non-null, because its length is read directly; a column a row
        // lacks comes back as null.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        deletes.add(args);
        // Returns 0 even though the call is recorded, since no row is removed.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
