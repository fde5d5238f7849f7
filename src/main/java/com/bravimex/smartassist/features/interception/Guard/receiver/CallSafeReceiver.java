/*
 * Decides, for each phone-state broadcast, whether a ringing call should be hung up, and records
 * what it blocked. On RINGING it checks three rules in order: an empty caller (when enabled), the
 * blacklist, then an unknown caller not in contacts (when enabled). A match ends the call through
 * TelecomManager. A successful hang-up more than 800 ms after the last recorded one stores the
 * number, adds it to the block list, broadcasts a call-log refresh and updates the blocked-call
 * count and notification. One second later it removes the call's entry from the system call log
 * through CallLogHelper.
 */
package com.bravimex.smartassist.features.interception.Guard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.interception.Guard.BlockListManager;
import com.bravimex.smartassist.features.interception.Guard.GuardNotifier;
import com.bravimex.smartassist.features.interception.utils.CallLogHelper;

/**
 * Call state receiver that blocks incoming calls
 */

public class CallSafeReceiver extends BroadcastReceiver {

    /**
     * Number used for recording and for the block list; replaced by BlockListManager.maxCountText
     * when an empty caller is blocked.
     */
    private String incomingNumber;
    /** The number as it came in: the phone logs this one, not the placeholder of a hidden caller. */
    private String ringingNumber;
    private TelephonyManager telephonyManager;
    /**
     * Static, so every instance of this receiver shares it; it drives the 800 ms gap check and is
     * also the time anchor passed to deleteRecentCallLog.
     */
    private static long lastCallTime = 0;

    private Context appContext;

    private BlockListManager guardSettings;
    private boolean callInProgress = false;

    private static final String TAG = "S_CallSafeReceiver";

    /**
     * The no-argument Handler binds to the looper of the creating thread; message 0x65 reads
     * appContext, ringingNumber and lastCallTime as they are when it runs, not when it was sent.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x65:
                    // Removes incoming entries for the raw ringing number dated no earlier than
                    // 1.5 s before lastCallTime.
                    CallLogHelper.deleteRecentCallLog(appContext, ringingNumber, lastCallTime);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.logWarn(TAG, "onReceive()***************************");
        appContext = context;
        guardSettings = new BlockListManager(context);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Maps the string extra to the TelephonyManager int constant; an unmatched state leaves
        // oState at 0, which equals CALL_STATE_IDLE, so it reaches the default branch.
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        int oState = 0;
        if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            oState = TelephonyManager.CALL_STATE_RINGING;
        } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            oState = TelephonyManager.CALL_STATE_OFFHOOK;
        } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            oState = TelephonyManager.CALL_STATE_IDLE;
        }


        switch (oState) {
            case TelephonyManager.CALL_STATE_RINGING:
                incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                ringingNumber = incomingNumber;
                // 0 lets the call through; 1 is an empty number, 2 blacklisted, 3 an unknown
                // caller. The first matching rule wins, so an empty number that is also
                // blacklisted counts as type 1.
                int blockType = 0;
                if (guardSettings.isBlockEmptyEnabled() && isEmptyNumber(incomingNumber)) {
                    blockType = 1;
                    // The block list and preferences get this placeholder text, while
                    // ringingNumber keeps the raw value for the call-log delete.
                    incomingNumber = BlockListManager.maxCountText;
                } else if (guardSettings.isNumberInBlacklist(incomingNumber)) {
                    blockType = 2;
                } else if (guardSettings.isBlockUnknownEnabled()
                        && guardSettings.isNotInContacts(incomingNumber)) {
                    blockType = 3;
                }

                if (blockType > 0) {
                    if (!isCallInProgress()) {
                    }
                    setCallInProgress(true);

                    // endCall2 yields false when the call was not ended or the request threw, and
                    // then nothing is recorded or notified.
                    boolean isCallEnded = endCall2();
                    setCallInProgress(false);
                    if (isCallEnded) {
                        long currentTime = System.currentTimeMillis();
                        long curTimeDiff = Math.abs(currentTime - lastCallTime);
                        // E.g. lastCallTime 10,000 and now 10,500 gives 500, so this block is not
                        // recorded again; at 10,900 it is. Math.abs also lets a clock set back by
                        // more than 800 ms pass.
                        if (curTimeDiff > 800) {
                            // block mode record
                            recordIncomingNumber();
                            // Taken after the preference write, so the deletion window starts from
                            // this later moment rather than from currentTime.
                            lastCallTime = System.currentTimeMillis();

                            // add the block number to list
                            guardSettings.addBlockedCall(incomingNumber);

                            // update call log list and notification
                            context.sendBroadcast(new Intent(
                                    "com.bravimex.cleanassist.interception.UPDATE_CALLLOGLIST"));
                            updateBlockedNotification(context);
                            // the phone logs the ended call after it hangs up: take it out again
                            handler.sendEmptyMessageDelayed(0x65, 1000);
                        }


                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Writes to the "in_phone_num" preferences file; apply() commits in memory at once and writes
     * to disk in the background.
     */
    private void recordIncomingNumber() {
        SharedPreferences preferences = appContext.getSharedPreferences("in_phone_num",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(incomingNumber, incomingNumber);
        editor.apply();
    }

    /**
     * TelecomManager.endCall() reports whether a call was ended; any exception is logged and
     * turned into false.
     */
    private boolean endCall2() {
        boolean result = false;
        try {
            result = ((TelecomManager) appContext.getSystemService(Context.TELECOM_SERVICE)).endCall();
        } catch (Exception e) {
            LogUtil.logDebug(TAG, "endCall() >>>>>>>Fail to answer ring call." + e);
        }
        return result;
    }

    private void updateBlockedNotification(Context context) {
        guardSettings.addBlockedCallCount(1);
        if (guardSettings.isBlockNotificationEnabled()) {
            GuardNotifier.getInstance(context).notifyCallBlocked();
        }
    }

    /**
     * Null, the literal text "null" and "" count as empty; a string of spaces does not.
     */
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

    private void setCallInProgress(boolean inProgress) {
        this.callInProgress = inProgress;
    }

    private boolean isCallInProgress() {
        return this.callInProgress;
    }

}
