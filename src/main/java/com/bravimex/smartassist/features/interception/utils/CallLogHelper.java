/*
 * Inserts rows into and deletes rows from the system call log through the content resolver.
 * addCallLogEntry writes an incoming-call row from a MessageRecord. deleteRecentCallLog removes
 * incoming rows dated from shortly before a given moment onward, narrowed to one number when the
 * number is not empty. CallSafeReceiver uses the delete to clear the entry left by a call it has
 * just hung up.
 */
package com.bravimex.smartassist.features.interception.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CallLog;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.interception.Guard.model.MessageRecord;

/**
 * call log helper
 */
public class CallLogHelper {
    private static final String TAG = CallLogHelper.class.getSimpleName();

    public static void addCallLogEntry(Context ctx, MessageRecord record) {
        // A record whose address equals the localized empty-number label is written with an empty
        // NUMBER and the label as CACHED_NAME, so the log shows the label rather than a dialable
        // number.
        boolean isEmptyEntry = record.getAddress().equals(
                ctx.getResources().getString(R.string.guard_call_empry_number));

        Uri uri = CallLog.Calls.CONTENT_URI;
        ContentValues values = new ContentValues();
        values.clear();
        values.put(CallLog.Calls.NUMBER, isEmptyEntry ? "" : record.getAddress());
        values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        if (isEmptyEntry) {
            values.put(CallLog.Calls.CACHED_NAME,
                    ctx.getResources().getString(R.string.guard_call_empry_number));
        }
        // DATE comes from the record's timestamp; no DURATION is set.
        values.put(CallLog.Calls.DATE, record.getTimestamp());

        ContentResolver resolver = ctx.getContentResolver();
        resolver.insert(uri, values);
    }

    public static void deleteRecentCallLog(final Context ctx, final String number, long atTime) {
        Uri uri = CallLog.Calls.CONTENT_URI;
        String selection;
        String selectionArgs[] = null;

        // The window starts 1.5 s before atTime and has no upper bound: for atTime 20,000, every
        // incoming row with DATE >= 18,500 matches.
        long mCurrentTime = atTime - 1500;

        if (number != null) {
            LogUtil.logWarn(TAG, "deleteCurrentCalllog-mCurrentTime:" + atTime + ",number:"
                    + number);
        }
        // A non-empty number is bound as a selection argument; with an empty number, every
        // incoming row in the window is deleted, whatever its number.
        if (!isEmptyNumber(number)) {
            selection = CallLog.Calls.TYPE + " = " + Integer.toString(CallLog.Calls.INCOMING_TYPE)
                    + " AND " + CallLog.Calls.NUMBER + "=?" + " AND "
                    + CallLog.Calls.DATE + " >= " + mCurrentTime;
            selectionArgs = new String[] { number };
        } else {
            selection = CallLog.Calls.TYPE + " = " + Integer.toString(CallLog.Calls.INCOMING_TYPE)
                    + " AND " + CallLog.Calls.DATE + " >= " + mCurrentTime;
        }

        int count = ctx.getContentResolver().delete(uri, selection, selectionArgs);
        // The -1 check only logs; the returned count is logged either way.
        if (count == -1) {
            LogUtil.logWarn(TAG, "deleteCurrentCalllog failed!!");
        }
        LogUtil.logWarn(TAG, "deleteCurrentCalllog count:" + count);
    }

    /**
     * Null, the literal text "null" and "" count as empty.
     */
    private static boolean isEmptyNumber(String number) {
        if (number == null) {
            return true;
        } else if (number.equals("null")) {
            return true;
        } else if (number.length() == 0) {
            return true;
        }
        return false;
    }

}
