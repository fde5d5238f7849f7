/*
 * Robolectric tests of SMS filtering. Messages are built as raw GSM PDUs by GuardSupport.smsPdu
 * and sent as SMS_DELIVER broadcasts, so SmsSafeReceiver parses them as it would on a phone. A
 * message that matches a keyword or comes from a blacklisted sender is stored in the guard's
 * messages table. Any other message is passed on, as a broadcast, to the messaging app's receiver.
 * For restore, the test registers an SmsBlockService for a fixed bind intent and a TableProvider
 * under the "sms" authority, then checks the restored row there.
 */
package com.bravimex.smartassist.features.interception.Guard;

import static com.bravimex.smartassist.features.interception.support.GuardSupport.column;
import static com.bravimex.smartassist.features.interception.support.GuardSupport.smsPdu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.interception.Guard.provider.MobileSafeContract;
import com.bravimex.smartassist.features.interception.Guard.receiver.SmsSafeReceiver;
import com.bravimex.smartassist.features.interception.support.TableProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmsBlockTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void deliver(String from, String body) {
        // The "3gpp" format tells the platform's PDU parser that the bytes are a GSM message.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_DELIVER")
                .putExtra("pdus", new Object[]{smsPdu(from, body)}).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keywordSmsIsStoredListedAndRestored() {
        GuardSettingActivity setting = Robolectric.buildActivity(GuardSettingActivity.class,
                new Intent("com.bravimex.cleanassist.interception.GUARD_SETTING")).setup().get();
        // The keyword screen is opened with the intent carried by the settings preference, the
        // same path a tap would take.
        SmsKeywordActivity keywords = Robolectric.buildActivity(SmsKeywordActivity.class,
                setting.findPreference("guard_setting_keyword").getIntent()).setup().get();
        // The add button opens a dialog, and the keyword "loan" is saved when the positive button
        // is pressed.
        keywords.findViewById(R.id.add_sms_keyword).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.guard_setting_add_sms_keyword_edit)).setText("loan");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The sender is not on the blacklist, so the keyword alone causes the block.
        deliver("+8613700000001", "cheap loan today");
        assertEquals(Collections.singletonList("cheap loan today"), column(app, MobileSafeContract.MESSAGES_URI, "body"));

        TableProvider inbox = Robolectric.setupContentProvider(TableProvider.class, "sms");
        // Robolectric hands the service's binder to any bindService call made with exactly this
        // intent and component.
        Intent bind = new Intent("com.bravimex.smartassist.features.interception.Guard.aidl.SmsBlockService")
                .setComponent(new ComponentName("com.android.mms", "com.tinno.aidl.SmsBlockService"));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.setupService(com.bravimex.interception.aidl.SmsBlockService.class).onBind(bind));
        SmsSafeSelectActivity select = Robolectric.buildActivity(SmsSafeSelectActivity.class,
                new Intent("com.bravimex.cleanassist.interception.GUARD_SELECT_SMS")).setup().get();
        ListView list = select.findViewById(R.id.smslist_multi);
        // The count is checked without waiting, so the list must be filled by the time setup
        // returns.
        assertEquals(1, list.getAdapter().getCount());
        TextView body = list.getAdapter().getView(0, null, list).findViewById(R.id.smslist_body);
        assertEquals("cheap loan today", body.getText().toString());

        shadowOf(list).performItemClick(0);
        // Restore puts the sender and body into the "sms" provider and deletes the message from
        // the guard's table.
        select.findViewById(R.id.sms_multi_recovery).performClick();
        assertEquals("+8613700000001", inbox.rows.get(0).getAsString("address"));
        assertEquals("cheap loan today", inbox.rows.get(0).getAsString("body"));
        assertTrue(column(app, MobileSafeContract.MESSAGES_URI, "body").isEmpty());
    }

    @Test
    public void blockedSmsFragmentListsSenderAndBody() {
        // The arguments are body, then sender, then time, as the row's name and body fields
        // confirm below.
        new BlockListManager(app).addBlockedSms("win a prize", "10010", 1000L, null);
        // A plain Activity hosts the fragment; commitNow attaches it synchronously, and idling
        // lets its list load.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BlockedSmsFragment fragment = new BlockedSmsFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = fragment.getListView();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("10010", ((TextView) row.findViewById(R.id.smslist_name)).getText().toString());
        assertEquals("win a prize", ((TextView) row.findViewById(R.id.smslist_body)).getText().toString());
    }

    @Test
    public void blacklistedSenderIsStoredAndAllowedOnePasses() {
        new BlockListManager(app).addBlacklistNumber("10086", null);
        // The sender is blacklisted, so the message is stored even though it has no keyword.
        deliver("10086", "hello");
        assertEquals(Collections.singletonList("hello"), column(app, MobileSafeContract.MESSAGES_URI, "body"));

        // The allowed message is handed on to the messaging app (sent here to a recording context,
        // since Robolectric would route it back to the guard's own receiver).
        List<Intent> sent = new ArrayList<>();
        // A context that records broadcasts instead of delivering them, so the forwarded message
        // can be inspected.
        ContextWrapper phone = new ContextWrapper(app) {
            @Override
            public void sendBroadcast(Intent intent) {
                sent.add(intent);
            }
        };
        // onReceive is called directly, without a "format" extra, with a sender that is not
        // blacklisted and a body with no keyword.
        new SmsSafeReceiver().onReceive(phone, new Intent("android.provider.Telephony.SMS_DELIVER")
                .putExtra("pdus", new Object[]{smsPdu("13700000002", "see you")}));
        // The messages table still holds only the earlier message, so this one was not blocked.
        assertEquals(Collections.singletonList("hello"), column(app, MobileSafeContract.MESSAGES_URI, "body"));
        // Passing a message on means a broadcast aimed at the messaging app's privileged SMS
        // receiver.
        assertEquals(new ComponentName("com.android.mms", "com.android.mms.transaction.PrivilegedSmsReceiver"),
                sent.get(0).getComponent());
    }
}
