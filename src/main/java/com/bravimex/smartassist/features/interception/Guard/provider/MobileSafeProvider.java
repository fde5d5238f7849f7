/*
 * Exposes the five interception tables through the content-provider API, mapping each URI to a
 * table through a static UriMatcher. A path holding just the table name addresses the whole table
 * and uses the caller's selection. A path ending in a numeric id addresses one row by _id. Every
 * request takes its database from the DatabaseHelper made in onCreate, so onCreate must run first.
 * Deleting a single blacklist row also tries to broadcast a block-state change for a contact
 * looked up from the selection. insert, delete, update and getType throw on an unmatched URI;
 * query does not.
 */
package com.bravimex.smartassist.features.interception.Guard.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.interception.utils.ContactHelper;

/**
 * Content provider for the interception blacklists, settings, keywords, messages and call logs.
 */
public class MobileSafeProvider extends ContentProvider {
    /**
     * Built with NO_MATCH, so an unregistered URI matches as -1 and reaches each switch's default
     * branch.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * The codes come in pairs: an odd number for a whole table, and the even number after it for
     * one row of that table.
     */
    private static final int BLACKLISTS = 101;
    private static final int BLACKLIST = 102;
    private static final int SETTINGS = 103;
    private static final int SETTING = 104;
    private static final int KEYWORDS = 105;
    private static final int KEYWORD = 106;
    private static final int MESSAGES = 107;
    private static final int MESSAGE = 108;
    private static final int CALLLOGS = 109;
    private static final int CALLLOG = 110;
    /**
     * Made once in onCreate and shared by all requests, each of which asks it for a database per
     * call.
     */
    private DatabaseHelper dbHelper;

    static {
        URI_MATCHER.addURI(MobileSafeContract.AUTHORITY, MobileSafeContract.BLACKLISTS_NAME, BLACKLISTS);
        // "/#" matches only a numeric segment: blacklists/7 gives BLACKLIST, while blacklists/abc
        // matches nothing.
        URI_MATCHER.addURI(MobileSafeContract.AUTHORITY, MobileSafeContract.BLACKLISTS_NAME + "/#", BLACKLIST);
        URI_MATCHER.addURI(MobileSafeContract.AUTHORITY, MobileSafeContract.SETTINGS_NAME, SETTINGS);
        URI_MATCHER.addURI(MobileSafeContract.AUTHORITY, MobileSafeContract.SETTINGS_NAME + "/#", SETTING);
        URI_MATCHER.addURI(MobileSafeContract.AUTHORITY, MobileSafeContract.KEYWORDS_NAME, KEYWORDS);
        URI_MATCHER.addURI(MobileSafeContract.AUTHORITY, MobileSafeContract.KEYWORDS_NAME + "/#", KEYWORD);
        URI_MATCHER.addURI(MobileSafeContract.AUTHORITY, MobileSafeContract.MESSAGES_NAME, MESSAGES);
        URI_MATCHER.addURI(MobileSafeContract.AUTHORITY, MobileSafeContract.MESSAGES_NAME + "/#", MESSAGE);
        URI_MATCHER.addURI(MobileSafeContract.AUTHORITY, MobileSafeContract.CALLLOGS_NAME, CALLLOGS);
        URI_MATCHER.addURI(MobileSafeContract.AUTHORITY, MobileSafeContract.CALLLOGS_NAME + "/#", CALLLOG);
    }

    /**
     * Default constructor.
     */
    public MobileSafeProvider() {
    }

    @Override
    public boolean onCreate() {
        LogUtil.logWarn("MobileSafeProvider", "MobileSafeProvider Provider onCreate!");
        // No database is opened here; the file is created or upgraded the first time a method asks
        // for a readable or writable database.
        dbHelper = new DatabaseHelper(this.getContext());
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Uri ret = null;
        long id;
        // Only table URIs are accepted; inserting at a row URI such as blacklists/3 is not a case
        // and throws.
        switch(URI_MATCHER.match(uri)) {
            case BLACKLISTS:
                id = db.insert(DatabaseHelper.TABLE_BLACKLISTS, null, values);
                // SQLiteDatabase.insert returns -1 on failure, and then ret stays null, so the
                // caller gets null rather than a row URI. On success with new id 12, the result is
                // the table URI followed by /12.
                if (id != -1l) {
                    ret = ContentUris.withAppendedId(MobileSafeContract.BLACKLISTS_URI, id);
                }
                break;
            case SETTINGS:
                id = db.insert(DatabaseHelper.TABLE_SETTINGS, null, values);
                if (id != -1l) {
                    ret = ContentUris.withAppendedId(MobileSafeContract.SETTINGS_URI, id);
                }
                break;
            case KEYWORDS:
                id = db.insert(DatabaseHelper.TABLE_KEYWORDS, null, values);
                if (id != -1l) {
                    ret = ContentUris.withAppendedId(MobileSafeContract.KEYWORDS_URI, id);
                }
                break;
            case MESSAGES:
                id = db.insert(DatabaseHelper.TABLE_MESSAGES, null, values);
                if (id != -1l) {
                    ret = ContentUris.withAppendedId(MobileSafeContract.MESSAGES_URI, id);
                }
                break;
            case CALLLOGS:
                id = db.insert(DatabaseHelper.TABLE_CALLLOGS, null, values);
                if (id != -1l) {
                    ret = ContentUris.withAppendedId(MobileSafeContract.CALLLOGS_URI, id);
                }
                break;
            default:
                throw new UnsupportedOperationException();
        }


        // The row URI is built from the contract's table URI, so it is the same form query, update
        // and delete accept for a single row.
        return ret;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        long id;

        switch (URI_MATCHER.match(uri)) {
            case BLACKLISTS:
                // Table URIs pass selection and selectionArgs straight through; a null selection
                // deletes every row of the table.
                count = db.delete(DatabaseHelper.TABLE_BLACKLISTS, selection, selectionArgs);
                break;
            case BLACKLIST:
                // For blacklists/7 the path segments are blacklists and 7, so index 1 is the row
                // id.
                id = Long.parseLong(uri.getPathSegments().get(1));
                // On a row URI the selection does not filter the delete; it is used only to look
                // up a contact, and the broadcast goes out before the row is removed.
                if (null != selection) {
                    notifyBlockStateChanged(selection);
                }
                // The row is picked by _id alone; selectionArgs are not used.
                count = db.delete(DatabaseHelper.TABLE_BLACKLISTS, DatabaseHelper._ID + "=" + id, null);
                break;
            case SETTINGS:
                count = db.delete(DatabaseHelper.TABLE_SETTINGS, selection, selectionArgs);
                break;
            case SETTING:
                id = Long.parseLong(uri.getPathSegments().get(1));
                count = db.delete(DatabaseHelper.TABLE_SETTINGS, DatabaseHelper._ID + "=" + id, null);
                break;
            case KEYWORDS:
                count = db.delete(DatabaseHelper.TABLE_KEYWORDS, selection, selectionArgs);
                break;
            case KEYWORD:
                id = Long.parseLong(uri.getPathSegments().get(1));
                count = db.delete(DatabaseHelper.TABLE_KEYWORDS, DatabaseHelper._ID + "=" + id , null);
                break;
            case MESSAGES:
                count = db.delete(DatabaseHelper.TABLE_MESSAGES, selection, selectionArgs);
                break;
            case MESSAGE:
                id = Long.parseLong(uri.getPathSegments().get(1));
                count = db.delete(DatabaseHelper.TABLE_MESSAGES, DatabaseHelper._ID + "=" + id , null);
                break;
            case CALLLOGS:
                count = db.delete(DatabaseHelper.TABLE_CALLLOGS, selection, selectionArgs);
                break;
            case CALLLOG:
                id = Long.parseLong(uri.getPathSegments().get(1));
                count = db.delete(DatabaseHelper.TABLE_CALLLOGS, DatabaseHelper._ID + "=" + id , null);
                break;
            default:
                throw new UnsupportedOperationException();
        }
        // The number of rows SQLite removed, which is 0 when nothing matched.
        return count;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Reads need only a readable database, which the helper may open read-only.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        Cursor ret = null;
        String id;

        // Row cases add _id=<id> through appendWhere, which SQLiteQueryBuilder joins to the
        // caller's selection with AND.
        switch (URI_MATCHER.match(uri)) {
            case BLACKLISTS:
                sqlBuilder.setTables(DatabaseHelper.TABLE_BLACKLISTS);
                break;
            case BLACKLIST:
                id = uri.getPathSegments().get(1);
                sqlBuilder.setTables(DatabaseHelper.TABLE_BLACKLISTS);
                // For example, messages/4 gives a WHERE clause of _id=4, ANDed with any selection
                // the caller passed.
                sqlBuilder.appendWhere(DatabaseHelper._ID + "=" + id);
                break;
            case SETTINGS:
                sqlBuilder.setTables(DatabaseHelper.TABLE_SETTINGS);
                break;
            case SETTING:
                id = uri.getPathSegments().get(1);
                sqlBuilder.setTables(DatabaseHelper.TABLE_SETTINGS);
                sqlBuilder.appendWhere(DatabaseHelper._ID + "=" + id);
                break;
            case KEYWORDS:
                sqlBuilder.setTables(DatabaseHelper.TABLE_KEYWORDS);
                break;
            case KEYWORD:
                id = uri.getPathSegments().get(1);
                sqlBuilder.setTables(DatabaseHelper.TABLE_KEYWORDS);
                sqlBuilder.appendWhere(DatabaseHelper._ID + "=" + id);
                break;
            case MESSAGES:
                sqlBuilder.setTables(DatabaseHelper.TABLE_MESSAGES);
                break;
            case MESSAGE:
                id = uri.getPathSegments().get(1);
                sqlBuilder.setTables(DatabaseHelper.TABLE_MESSAGES);
                sqlBuilder.appendWhere(DatabaseHelper._ID + "=" + id);
                break;
            case CALLLOGS:
                sqlBuilder.setTables(DatabaseHelper.TABLE_CALLLOGS);
                break;
            case CALLLOG:
                id = uri.getPathSegments().get(1);
                sqlBuilder.setTables(DatabaseHelper.TABLE_CALLLOGS);
                sqlBuilder.appendWhere(DatabaseHelper._ID + "=" + id);
                break;
            // Unlike insert, delete and update, an unmatched URI does not throw here; the builder
            // is simply left without a table.
            default:
                break;
        }
        // groupBy, having and limit are null, so only the caller's projection, selection and sort
        // order shape the result; the caller closes the returned cursor.
        ret = sqlBuilder.query(db, projection, selection, selectionArgs,
                null, null, sortOrder, null);

        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        long id;

        // Routes the same way delete does: table URIs change the rows the caller's selection
        // matches, and row URIs change only the row whose _id is in the path. The number of
        // changed rows is returned.
        switch (URI_MATCHER.match(uri)) {
            case BLACKLISTS:
                count = db.update(DatabaseHelper.TABLE_BLACKLISTS, values, selection, selectionArgs);
                break;
            case BLACKLIST:
                id = Long.parseLong(uri.getPathSegments().get(1));
                count = db.update(DatabaseHelper.TABLE_BLACKLISTS, values, DatabaseHelper._ID + "=" + id, null);
                break;
            case SETTINGS:
                count = db.update(DatabaseHelper.TABLE_SETTINGS, values, selection, selectionArgs);
                break;
            case SETTING:
                id = Long.parseLong(uri.getPathSegments().get(1));
                count = db.update(DatabaseHelper.TABLE_SETTINGS, values, DatabaseHelper._ID + "=" + id, null);
                break;
            case KEYWORDS:
                count = db.update(DatabaseHelper.TABLE_KEYWORDS, values, selection, selectionArgs);
                break;
            case KEYWORD:
                id = Long.parseLong(uri.getPathSegments().get(1));
                count = db.update(DatabaseHelper.TABLE_KEYWORDS, values, DatabaseHelper._ID + "=" + id , null);
                break;
            case MESSAGES:
                count = db.update(DatabaseHelper.TABLE_MESSAGES, values, selection, selectionArgs);
                break;
            case MESSAGE:
                id = Long.parseLong(uri.getPathSegments().get(1));
                count = db.update(DatabaseHelper.TABLE_MESSAGES, values, DatabaseHelper._ID + "=" + id , null);
                break;
            case CALLLOGS:
                count = db.update(DatabaseHelper.TABLE_CALLLOGS, values, selection, selectionArgs);
                break;
            case CALLLOG:
                id = Long.parseLong(uri.getPathSegments().get(1));
                count = db.update(DatabaseHelper.TABLE_CALLLOGS, values, DatabaseHelper._ID + "=" + id , null);
                break;
            default:
                throw new UnsupportedOperationException();
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        String ret;

        // Table URIs get a vnd.android.cursor.dir type and row URIs a vnd.android.cursor.item
        // type.
        switch(URI_MATCHER.match(uri)) {
            case BLACKLISTS:
                ret = "vnd.android.cursor.dir/blacklists";
                break;
            case BLACKLIST:
                ret = "vnd.android.cursor.item/blacklist";
                break;
            case SETTINGS:
                ret = "vnd.android.cursor.dir/settings";
                break;
            case SETTING:
                ret = "vnd.android.cursor.item/setting";
                break;
            case KEYWORDS:
                ret = "vnd.android.cursor.dir/keywords";
                break;
            case KEYWORD:
                ret = "vnd.android.cursor.item/keyword";
                break;
            case MESSAGES:
                ret = "vnd.android.cursor.dir/messages";
                break;
            case MESSAGE:
                ret = "vnd.android.cursor.item/message";
                break;
            case CALLLOGS:
                ret = "vnd.android.cursor.dir/calllogs";
                break;
            case CALLLOG:
                ret = "vnd.android.cursor.item/calllog";
                break;
            default:
                // An unmatched URI throws instead of returning null.
                throw new IllegalStateException();
        }

        return ret;
    }

    /**
     * Looks up a raw contact id for the given string through ContactHelper. When one is found, it
     * broadcasts the BLACKSTATE_CHANGED action with that id as the rawContactId extra. When none
     * is found, nothing is sent.
     */
    public void notifyBlockStateChanged(String selection) {
        String rawContactId = ContactHelper.findRawContactId(this.getContext(), selection);

        if (null != rawContactId) {
            Intent blackStateChangeIntent = new Intent("android.intent.action.BLACKSTATE_CHANGED");
            // The id is sent as a long, so receivers must read the extra as a long.
            blackStateChangeIntent.putExtra("rawContactId", Long.parseLong(rawContactId));
            this.getContext().sendBroadcast(blackStateChangeIntent);
        }
    }
}
