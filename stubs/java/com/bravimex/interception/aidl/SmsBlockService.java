/*
 * Stand-in for the OEM messaging app's SmsBlockService (com.android.mms), which the guard binds to
 * put a blocked SMS back into the phone's inbox. Not the vendor's code: a small service written from
 * the app's client (Guard.aidl.SmsBlockService, SmsInfoDispatcher).
 */
package com.bravimex.interception.aidl;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.bravimex.smartassist.features.interception.Guard.BlockListManager;

import java.util.Map;

public class SmsBlockService extends Service {

    private final IBinder binder = new com.bravimex.smartassist.features.interception.Guard.aidl.SmsBlockService.Stub() {
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public int isBlocked(String phoneNumber) {
            return new BlockListManager(SmsBlockService.this).isNumberInBlacklist(phoneNumber) ? 1 : 0;
        }

        @Override
        public void setSettings(Map setting) {
            // Writes the message back into the inbox.
            ContentValues values = new ContentValues();
            values.put("address", (String) setting.get("address"));
            values.put("date", (Long) setting.get("date"));
            values.put("body", (String) setting.get("body"));
            values.put("service_center", (String) setting.get("service_center"));
            getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
