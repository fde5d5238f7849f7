/*
 * Looks up contacts by phone number through the contacts provider. queryNameByNumber asks
 * PhoneLookup's filter URI and takes the display name of the first row. findRawContactId fetches
 * phone rows whose stored number text equals the input, then confirms each with
 * PhoneNumberUtils.compare. Both return null on no match or on an exception, and both close their
 * cursor in finally.
 */
package com.bravimex.smartassist.features.interception.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import com.bravimex.smartassist.base.log.LogUtil;

public class ContactHelper {
    private static final String TAG = ContactHelper.class.getSimpleName();

    /**
     * Query the display name in contacts with specified number.
     */
    public static String queryNameByNumber(String phoneNumber, Context ctx) {
        String displayName = null;
        // Uri.encode escapes characters such as '+' and '#' so the number stays one path segment.
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(contactUri,
                    new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                displayName = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
        } catch (Exception e) {
            LogUtil.logDebug(TAG, "queryNameByNum error:" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return displayName;
    }

    public static String findRawContactId(Context ctx, String phoneNumber) {
        String rawContactId = null;
        Cursor cursor = null;

        try {
            cursor = ctx.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[] { "name_raw_contact_id",
                            ContactsContract.CommonDataKinds.Phone.NUMBER }, "data1=?",
                    new String[] { phoneNumber }, null);

            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }

            // Stops at the first row PhoneNumberUtils.compare treats as the same number; if none
            // matches, null is returned.
            while (!cursor.isAfterLast()) {
                String tmpNumber = cursor.getString(1);
                if (PhoneNumberUtils.compare(phoneNumber, tmpNumber)) {
                    rawContactId = cursor.getString(0);
                    break;
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            // A query failure gives null, the same result as no match, so callers cannot tell the
            // two apart.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rawContactId;
    }
}
