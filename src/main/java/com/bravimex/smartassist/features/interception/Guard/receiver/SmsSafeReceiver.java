/*
 * Filters incoming SMS broadcasts against the block list settings. Both actions parse the PDUs
 * into a CallLogRecord: address holds the sender, number the joined body, and location the service
 * center. On SMS_RECEIVED, a blocked message is aborted and stored without a service center. On
 * SMS_DELIVER, the rules also match body keywords. A blocked message is stored with its service
 * center and triggers a list-refresh broadcast. Any other message is re-sent to a fixed receiver
 * component. Each blocked message adds one to the blocked-SMS count and posts a notification when
 * enabled.
 */
package com.bravimex.smartassist.features.interception.Guard.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.interception.Guard.BlockListManager;
import com.bravimex.smartassist.features.interception.Guard.GuardNotifier;
import com.bravimex.smartassist.features.interception.Guard.model.CallLogRecord;

/**
 * Sms receiver
 */
public class SmsSafeReceiver extends BroadcastReceiver {

    private BlockListManager guardSettings;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.logWarn("SmsSafeReceiver","onReceive()>>>>>>>>>>>>>>>action:"+intent.getAction());
        guardSettings = new BlockListManager(context);

        if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
           CallLogRecord callLogRecord = parseSmsFromBundle(intent.getExtras());

            if (callLogRecord != null) {
                String callSms = callLogRecord.getAddress();
                boolean shouldPreventMms = false;

                // Rules, first match wins: empty sender (null or "" only, with the setting on),
                // blacklist, unknown sender (with the setting on); this branch has no keyword
                // rule.
                if ((callSms == null || callSms.length() == 0) && guardSettings.isBlockEmptyEnabled()) {
                    shouldPreventMms = true;
                } else if (guardSettings.isNumberInBlacklist(callSms)) {
                    shouldPreventMms = true;
                } else if (guardSettings.isBlockUnknownEnabled()
                        && guardSettings.isNotInContacts(callSms)) {
                    shouldPreventMms = true;
                }

                if (shouldPreventMms) {
                    // abortBroadcast only stops an ordered broadcast, keeping lower-priority
                    // receivers from getting the message.
                    abortBroadcast();
                    guardSettings.addBlockedSms(
                            callLogRecord.getNumber(),
                            callSms,
                            Long.valueOf(callLogRecord.getTimestamp()), null
                            );
                    notifyBlockedNewSms2(context);
                }
            }

        } else if ("android.provider.Telephony.SMS_DELIVER".equals(intent.getAction())) {

            CallLogRecord callLogRecord = parseSmsFromBundle(intent.getExtras());
            if (callLogRecord != null) {
                String callSms = callLogRecord.getAddress();

                LogUtil.logDebug("SmsSafeReceiver","onReceive()>>>>>>>>>>>sender:"+callSms);


                boolean needPrepare = false;
                // Four rules, first match wins: empty sender, a keyword in the body, blacklist,
                // unknown sender.
                if (guardSettings.isBlockEmptyEnabled() && isEmptyNumber(callSms)) {
                    needPrepare = true;
                } else if (guardSettings.containsBlockedKeyword(callLogRecord.getNumber())) {
                    needPrepare = true;
                } else if (guardSettings.isNumberInBlacklist(callSms)) {
                    needPrepare = true;
                } else if (guardSettings.isBlockUnknownEnabled()
                        && guardSettings.isNotInContacts(callSms)) {
                    needPrepare = true;
                }

                if (needPrepare) {
                    LogUtil.logDebug("SmsSafeReceiver","onReceive()>>>>>>>>>>>blocked number");

                    guardSettings.addBlockedSms(callLogRecord.getNumber(),
                            callSms,
                            Long.valueOf(callLogRecord.getTimestamp()), callLogRecord.getLocation());

                    context.sendBroadcast(new Intent("com.bravimex.cleanassist.interception.UPDATE_SMSLIST"));

                    notifyBlockedNewSms2(context);
                } else {

                    // A message that passes is forwarded by re-broadcasting the same intent with
                    // an explicit component, so only that receiver gets it; the "castfrom" extra
                    // tags the sender.
                    String invokingPkg = "com.android.mms";
                    String invokingComponent = "com.android.mms.transaction.PrivilegedSmsReceiver";
                    intent.setComponent(new ComponentName(invokingPkg, invokingComponent));
                    intent.putExtra("castfrom", "SmsSafeReceiver");
                    context.sendBroadcast(intent);

                }
            }
        }

    }

    private boolean isEmptyNumber(String num) {
        if (num == null) {
            return true;
        }
        if (num.equals("null")) {
            return true;
        }
        if (num.length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns null only for a null bundle. A multipart message arrives as several PDUs whose
     * bodies are joined in order, while sender, timestamp and service center come from the first
     * PDU.
     */
    private CallLogRecord parseSmsFromBundle(Bundle bundle) {
        CallLogRecord callLogRecord = null;

        if (bundle != null) {
            Object[] pdus = (Object[]) bundle.get("pdus");

            SmsMessage[] smsMessages = new SmsMessage[pdus.length];
            for (int i = 0; i < smsMessages.length; i++) {
                smsMessages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            }

            StringBuilder smsBody = new StringBuilder();
            for (SmsMessage smsMessage : smsMessages) {
                smsBody.append(smsMessage.getMessageBody());
            }
            String callFrom = smsMessages[0].getDisplayOriginatingAddress();

            long timestamp = smsMessages[0].getTimestampMillis();
            String svcenter = smsMessages[0].getServiceCenterAddress();
            callLogRecord = new CallLogRecord();
            callLogRecord.setAddress(callFrom);
            callLogRecord.setNumber(smsBody.toString());
            callLogRecord.setTimestamp(timestamp);
            callLogRecord.setLocation(svcenter);

        }

        return callLogRecord;
    }

    /**
     * Adds one to the stored blocked-SMS count, then posts the notification only if block
     * notifications are on.
     */
    private void notifyBlockedNewSms2(Context context) {
        LogUtil.logWarn("SmsSafeReceiver","notifyBlockedNewSms()");


        guardSettings.addBlockedSmsCount(1);
        if (guardSettings.isBlockNotificationEnabled()) {
            GuardNotifier.getInstance(context).notifySmsBlocked();
        }
    }


}
