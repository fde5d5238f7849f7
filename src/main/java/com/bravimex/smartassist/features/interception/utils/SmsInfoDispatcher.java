/*
 * Packs a CallLogRecord into a map keyed "address", "date", "body" and "service_center" and hands
 * it to the SmsBlockService's setSettings. "body" comes from getNumber, which the SMS receiver
 * fills with the message text. A null service skips the call; a RemoteException is printed and
 * swallowed.
 */
package com.bravimex.smartassist.features.interception.utils;

import android.os.RemoteException;

import com.bravimex.smartassist.features.interception.Guard.aidl.SmsBlockService;
import com.bravimex.smartassist.features.interception.Guard.model.CallLogRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * Sms info dispatcher
 */
public class SmsInfoDispatcher {

    private static final String TAG = SmsInfoDispatcher.class.getSimpleName();

    public static void dispatchSmsInfo(CallLogRecord callLogRecord, SmsBlockService service) {
        Map<String, Object> sms_info = new HashMap<String, Object>();
        sms_info.put("address", callLogRecord.getAddress());
        sms_info.put("date", callLogRecord.getTimestamp());
        sms_info.put("body", callLogRecord.getNumber());
        sms_info.put("service_center", callLogRecord.getLocation());

        if (service != null) {
            try {
                service.setSettings(sms_info);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }
}
