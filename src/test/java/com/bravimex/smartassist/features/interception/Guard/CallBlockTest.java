/*
 * Robolectric tests of incoming-call blocking. ring sends a RINGING phone-state broadcast; when
 * the call is blocked, EndCallShadow counts the ended call, the number goes into the guard's
 * call-log table, and notification 8888 is posted if notifications are on. Settings are written
 * straight into the settings row by GuardSupport.settings (empty, notification, unknown) or set
 * through GuardSettingActivity. A TableProvider registered under CallLog.AUTHORITY receives what
 * CallSafeSelectActivity restores and records deletes made on the phone's log. setUp clears static
 * state, because statics outlive the per-test application.
 */
package com.bravimex.smartassist.features.interception.Guard;

import static com.bravimex.smartassist.features.interception.support.GuardSupport.column;
import static com.bravimex.smartassist.features.interception.support.GuardSupport.settings;
import static com.bravimex.smartassist.features.interception.support.GuardSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.interception.Guard.provider.MobileSafeContract;
import com.bravimex.smartassist.features.interception.Guard.receiver.CallSafeReceiver;
import com.bravimex.smartassist.features.interception.support.GuardSupport.EndCallShadow;
import com.bravimex.smartassist.features.interception.support.TableProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EndCallShadow.class)
public class CallBlockTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The counter is static, so it is reset to let each test count only its own ended calls.
        EndCallShadow.ended = 0;
        // Statics outlive Robolectric's per-test application.
        ReflectionHelpers.setStaticField(CallSafeReceiver.class, "lastCallTime", 0L);
        // Clearing the singleton makes the next use create a fresh notifier in this test.
        ReflectionHelpers.setStaticField(GuardNotifier.class, "instance", null);
    }

    private void ring(String number) {
        // The clock moves a second before each ring, so two rings in one test never fall at the
        // same instant.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Idling delivers the broadcast and runs the receiver's main-thread work before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void blacklistedCallIsEndedListedNotifiedAndRestorable() {
        TableProvider phoneLog = Robolectric.setupContentProvider(TableProvider.class, CallLog.AUTHORITY);
        new BlockListManager(app).addBlacklistNumber("13911112222", null);
        // Flags are empty=false, notification=true and unknown=false, so the blacklist entry alone
        // causes the block and the notification is still posted.
        settings(app, false, true, false);

        ring("13911112222");

        assertEquals(1, EndCallShadow.ended);
        assertEquals(Collections.singletonList("13911112222"), column(app, MobileSafeContract.CALLLOGS_URI, "number"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 8888 is the id under which the blocked-call notification is looked up in this test and
        // in the boot test.
        assertNotNull(shadowOf(nm).getNotification(8888));

        // Tab index 0 opens the call-log page.
        GuardMainActivity main = Robolectric.buildActivity(GuardMainActivity.class,
                new Intent("com.bravimex.cleanassist.interception.GUARD").putExtra("navBar.selectedTab", 0))
                .setup().get();
        ListView calls = ((CallLogFragment) main.getFragmentManager().findFragmentByTag("tab-pager-call")).getListView();
        waitFor(() -> calls.getAdapter() != null && calls.getAdapter().getCount() == 1);

        CallSafeSelectActivity select = Robolectric.buildActivity(CallSafeSelectActivity.class,
                new Intent("com.bravimex.cleanassist.interception.GUARD_SELECT_CALLLOG")).setup().get();
        ListView list = select.findViewById(R.id.calllist_multi);
        waitFor(() -> list.getAdapter() != null);
        // Selecting the one logged call and pressing recovery writes it back into the phone's log
        // and removes it from the guard's table.
        shadowOf(list).performItemClick(0);
        select.findViewById(R.id.call_recovery).performClick();

        assertEquals("13911112222", phoneLog.rows.get(0).getAsString(CallLog.Calls.NUMBER));
        assertTrue(column(app, MobileSafeContract.CALLLOGS_URI, "number").isEmpty());
    }

    @Test
    public void hiddenCallerIsBlockedUnloggedAndRestoredAsUnknownNumber() {
        TableProvider phoneLog = Robolectric.setupContentProvider(TableProvider.class, CallLog.AUTHORITY);
        // empty=true turns on blocking of callers with no number, which ring("") then triggers.
        settings(app, true, true, false);

        ring("");
        // One more second of looper time lets work the receiver posted with a delay run before the
        // phone log's deletes are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(1, EndCallShadow.ended);
        // the phone's row is deleted by the empty number it logged, not by the placeholder
        assertEquals(1, phoneLog.deletes.size());
        // TableProvider stores the selection args of each delete, so null means the delete carried
        // no args.
        assertNull(phoneLog.deletes.get(0));
        CallSafeSelectActivity select = Robolectric.buildActivity(CallSafeSelectActivity.class,
                new Intent("com.bravimex.cleanassist.interception.GUARD_SELECT_CALLLOG")).setup().get();
        ListView list = select.findViewById(R.id.calllist_multi);
        waitFor(() -> list.getAdapter() != null);
        shadowOf(list).performItemClick(0);
        select.findViewById(R.id.call_recovery).performClick();

        // The restored row keeps the empty number and gets the unknown-number text as its cached
        // name.
        assertEquals("", phoneLog.rows.get(0).getAsString(CallLog.Calls.NUMBER));
        assertEquals(app.getString(R.string.guard_call_empry_number),
                phoneLog.rows.get(0).getAsString(CallLog.Calls.CACHED_NAME));
    }

    @Test
    public void bootPostsTheBlockedNotificationAgain() {
        settings(app, false, true, false);
        // A stored count of 2 must show in the ticker that is rebuilt after boot, as the format
        // argument of guard_call_block_tips.
        new BlockListManager(app).addBlockedCallCount(2);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.guard_call_block_tips, 2),
                shadowOf(nm).getNotification(8888).tickerText.toString());
    }

    @Test
    public void unknownCallerIsBlockedOnlyWithTheSetting() {
        GuardSettingActivity setting = Robolectric.buildActivity(GuardSettingActivity.class,
                new Intent("com.bravimex.cleanassist.interception.GUARD_SETTING")).setup().get();

        // With the unknown setting still off, a number that is not on the blacklist rings through
        // without being ended.
        ring("075512345678");
        assertEquals(0, EndCallShadow.ended);

        // Turning the setting on through the screen's own listener makes the same number get ended
        // and logged on the next ring.
        setting.onPreferenceChange(setting.findPreference("guard_setting_block_unknown"), true);
        ring("075512345678");
        assertEquals(1, EndCallShadow.ended);
        assertEquals(Collections.singletonList("075512345678"), column(app, MobileSafeContract.CALLLOGS_URI, "number"));
    }
}
