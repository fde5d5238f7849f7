/*
 * Robolectric tests of the guard's blacklist screens, end to end: a number typed by hand into
 * BlackListAddActivity, and a number picked from the phone's call log through
 * BlackListSelectActivity. Each accepted number lands in the guard's blacklist table, which the
 * tests read back with GuardSupport.column. The by-hand test also checks that the number shows in
 * the BlacklistFragment of GuardMainActivity and can be removed there. RealQueryShadow makes
 * AsyncQueryHandler work asynchronously, so list counts are polled with waitFor rather than read
 * at once. The call-log test fills a TableProvider under CallLog.AUTHORITY and grants the call-log
 * permissions before opening the picker.
 */
package com.bravimex.smartassist.features.interception.Guard;

import static com.bravimex.smartassist.features.interception.support.GuardSupport.column;
import static com.bravimex.smartassist.features.interception.support.GuardSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.provider.CallLog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.interception.Guard.provider.MobileSafeContract;
import com.bravimex.smartassist.features.interception.support.GuardSupport.RealQueryShadow;
import com.bravimex.smartassist.features.interception.support.TableProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealQueryShadow.class)
public class BlacklistTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void numberTypedByHandIsListedAndRemoved_emptyOneRefused() {
        BlackListAddActivity add = Robolectric.buildActivity(BlackListAddActivity.class,
                new Intent("com.bravimex.cleanassist.interception.GUARD_ADD_BLACKLIST")).setup().get();
        EditTextPreference manual = (EditTextPreference) add.findPreference("add_blacklist_by_manual");
        // An empty value must be refused: a tip toast appears, the screen stays open and nothing
        // reaches the blacklist table.
        add.onPreferenceChange(manual, "");
        assertEquals(app.getString(R.string.guard_add_blacklist_empty_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertTrue(column(app, MobileSafeContract.BLACKLISTS_URI, "number").isEmpty());

        // The field text and the change value both carry the number, as a real edit would produce.
        manual.getEditText().setText("13800138000");
        add.onPreferenceChange(manual, "13800138000");
        // Finishing is the sign that the number was accepted and stored.
        assertTrue(add.isFinishing());

        // Tab index 1 selects the blacklist page, whose fragment is then found by its pager tag.
        GuardMainActivity main = Robolectric.buildActivity(GuardMainActivity.class,
                new Intent("com.bravimex.cleanassist.interception.GUARD").putExtra("navBar.selectedTab", 1))
                .setup().get();
        ListView list = ((BlacklistFragment) main.getFragmentManager()
                .findFragmentByTag("tab-pager-blacklist")).getListView();
        // The count reaches 1 only after the background load posts its result back to the main
        // looper.
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("13800138000", ((TextView) row.findViewById(R.id.blacklist_name)).getText().toString());

        // The row's remove button must empty the adapter at once and delete the row from the
        // provider table too.
        row.findViewById(R.id.blacklist_remove).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(column(app, MobileSafeContract.BLACKLISTS_URI, "number").isEmpty());
    }

    @Test
    public void numberPickedFromCallLogIsBlacklisted() {
        // One incoming call in the phone's log gives the picker exactly one row, and the granted
        // permissions let the guard read and write that log.
        TableProvider calls = Robolectric.setupContentProvider(TableProvider.class, CallLog.AUTHORITY);
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, "02012345678");
        call.put(CallLog.Calls.DATE, 1000L);
        call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        calls.insert(CallLog.Calls.CONTENT_URI, call);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);

        BlackListAddActivity add = Robolectric.buildActivity(BlackListAddActivity.class,
                new Intent("com.bravimex.cleanassist.interception.GUARD_ADD_BLACKLIST")).setup().get();
        // Tapping the call-log entry only requests a picker for result, so the test takes that
        // intent and builds the picker itself.
        add.onPreferenceTreeClick(add.getPreferenceScreen(), add.findPreference("add_blacklist_from_calllog"));
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;

        BlackListSelectActivity select = Robolectric.buildActivity(BlackListSelectActivity.class, new Intent(pick)).setup().get();
        ListView list = select.findViewById(R.id.blacklist_select_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Selecting row 0 and confirming writes the number into the blacklist before the picker
        // returns RESULT_OK.
        shadowOf(list).performItemClick(0);
        shadowOf(select).clickMenuItem(R.id.menu_blacklist_select_sure);

        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(Collections.singletonList("02012345678"),
                column(app, MobileSafeContract.BLACKLISTS_URI, "number"));
        // Handing the result back to the add screen closes it as well.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, null);
        assertTrue(add.isFinishing());
    }
}
