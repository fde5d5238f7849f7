/*
 * Writes an app's unread badge count into a launcher content provider, keyed by package and class
 * name. It updates a matching row, inserts one only for a positive count, and swallows and prints
 * any provider error.
 */
package com.bravimex.smartassist.features.upgrade.core.net;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class UnreadBadgeUpdater {

    private static Uri unreadUri = Uri.parse("content://com.bravimex.launcher3.unread/unread?notify=true");

    public static void updateUnreadCount(Context context, String packageName, String classname, int unreadCount) {
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        String queryString = "packagename= ? and classname = ?";
        String[] queryArgs = new String[]{packageName, classname};
        try {
            cursor = resolver.query(unreadUri, null, queryString, queryArgs, null);
            ContentValues values = new ContentValues();
            values.put("unread_count", unreadCount);
            // A null cursor, such as when no provider answers the URI, means nothing is written.
            if (cursor != null) {
                // Existing rows are updated even when the new count is 0, which resets the badge.
                if (cursor.getCount() != 0) {
                    resolver.update(unreadUri, values, queryString, queryArgs);
                } else if (unreadCount > 0) {
                    values.put("packagename", packageName);
                    values.put("classname", classname);
                    resolver.insert(unreadUri, values);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
