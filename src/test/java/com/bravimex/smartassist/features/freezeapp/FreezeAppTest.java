/*
 * Exercises app freezing end to end: freezing and unfreezing from the two list pages of
 * FreezeMainActivity, the launch broadcast that unfreezes and opens a frozen app, and the
 * alarm-to-job path that posts a notice for a long-frozen app. setUp installs two fake packages
 * that each test starts from. Frozen state is checked both in the package manager's enabled
 * setting and in the FreezeAppDao row. rows, tick and lists read and drive the CListView adapters.
 * The tests poll with waitFor because list updates reach the main looper after background work.
 */
package com.bravimex.smartassist.features.freezeapp;

import static com.bravimex.smartassist.features.virusclean.VirusFreezeTestSupport.freshApp;
import static com.bravimex.smartassist.features.virusclean.VirusFreezeTestSupport.installApp;
import static com.bravimex.smartassist.features.virusclean.VirusFreezeTestSupport.pendingJob;
import static com.bravimex.smartassist.features.virusclean.VirusFreezeTestSupport.sendAlarmFor;
import static com.bravimex.smartassist.features.virusclean.VirusFreezeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.model.ResponseList;
import com.bravimex.smartassist.base.view.CListView;
import com.bravimex.smartassist.features.freezeapp.database.FreezeAppDao;
import com.bravimex.smartassist.features.freezeapp.model.AppInfo;
import com.bravimex.smartassist.features.freezeapp.receiver.FreezerReceiver;
import com.bravimex.smartassist.features.freezeapp.service.FreezeJobService;
import com.bravimex.smartassist.features.freezeapp.service.FreezeService;
import com.bravimex.smartassist.features.freezeapp.util.FreezeAlarm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FreezeAppTest {
    /**
     * A fresh application per test and its package manager, used both to set up and to check
     * enabled state.
     */
    private Context app;
    private PackageManager pm;

    @Before
    public void setUp() {
        app = freshApp();
        pm = app.getPackageManager();
        installApp(app, "com.example.a", "A");
        installApp(app, "com.example.b", "B");
    }

    /**
     * Reads the row data straight from the CListView's adapter, so the result reflects the data
     * rather than the laid-out views.
     */
    private static ResponseList rows(View page, int listId) {
        return ((CListView) page.findViewById(listId)).getViewAdapter().getList();
    }

    /** Ticks the row of the package in the list, as a tap on it does. */
    private static void tick(View page, int listId, String pkg) {
        CListView list = page.findViewById(listId);
        // rows is read again on each pass. The click passes the child view at the same index i, so
        // the row is expected to be laid out at that position.
        for (int i = 0; i < rows(page, listId).size(); i++) {
            if (pkg.equals(((AppInfo) rows(page, listId).get(i)).getPackageName())) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
    }

    /**
     * True when any row in the adapter data has the package name, found by a linear scan.
     */
    private static boolean lists(View page, int listId, String pkg) {
        for (Object row : rows(page, listId)) {
            if (pkg.equals(((AppInfo) row).getPackageName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void freezingMovesAppsToTheFrozenTab_unfreezingMovesOneBack() throws Exception {
        // setup runs the activity through resume. The activity starts the freeze service by
        // intent, which Robolectric only records, so the test builds the service from that intent
        // itself.
        final FreezeMainActivity activity = Robolectric.buildActivity(FreezeMainActivity.class).setup().get();
        Intent init = shadowOf(activity).getNextStartedService();
        Robolectric.buildService(FreezeService.class, init).create().startCommand(0, 1);
        final View frozenPage = activity.freezeFragment.getView();
        final View unfrozenPage = activity.unfreezeFragment.getView();
        // The first load is asynchronous, so the test waits until both installed packages show in
        // the unfrozen list.
        waitFor(() -> lists(unfrozenPage, R.id.list_unfreeze, "com.example.a")
                && lists(unfrozenPage, R.id.list_unfreeze, "com.example.b"));
        // The app's own package must not appear in the unfrozen list.
        assertFalse(lists(unfrozenPage, R.id.list_unfreeze, app.getPackageName()));

        tick(unfrozenPage, R.id.list_unfreeze, "com.example.a");
        tick(unfrozenPage, R.id.list_unfreeze, "com.example.b");
        // The button on the unfrozen page freezes the ticked apps. Afterwards both leave that
        // list, join the frozen list and are disabled.
        unfrozenPage.findViewById(R.id.btn_unfreeze).performClick();
        waitFor(() -> !lists(unfrozenPage, R.id.list_unfreeze, "com.example.a")
                && !lists(unfrozenPage, R.id.list_unfreeze, "com.example.b"));
        assertTrue(lists(frozenPage, R.id.list_freeze, "com.example.a") && lists(frozenPage, R.id.list_freeze, "com.example.b"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getApplicationEnabledSetting("com.example.a"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getApplicationEnabledSetting("com.example.b"));

        // Flushes pending main-thread work from the first round so the frozen list is settled
        // before its row is ticked.
        shadowOf(Looper.getMainLooper()).idle();
        tick(frozenPage, R.id.list_freeze, "com.example.a");
        // The button on the frozen page unfreezes only the ticked app. A returns to the unfrozen
        // list and is enabled, while B stays disabled.
        frozenPage.findViewById(R.id.btn_freeze).performClick();
        waitFor(() -> !lists(frozenPage, R.id.list_freeze, "com.example.a"));
        assertTrue(lists(unfrozenPage, R.id.list_unfreeze, "com.example.a"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getApplicationEnabledSetting("com.example.a"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getApplicationEnabledSetting("com.example.b"));
    }

    @Test
    public void launchRequestUnfreezesAndOpensTheFrozenApp() {
        // A MAIN/LAUNCHER activity gives the package something to open; the last assertion expects
        // it as the started activity.
        ComponentName main = new ComponentName("com.example.a", "com.example.a.Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, launcher);
        // The app is disabled and recorded with state 1. The receiver is expected to turn this
        // into the enabled setting and state 0.
        pm.setApplicationEnabledSetting("com.example.a", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        AppInfo row = new AppInfo();
        row.setPackageName("com.example.a");
        row.setState(1);
        FreezeAppDao.getInstance(app).insert(row);

        // The package travels in the "package" extra. Idling the main looper lets the receiver run
        // before the checks.
        app.sendBroadcast(new Intent("com.bravimex.smartassist.START_APPLICATION").putExtra("package", "com.example.a"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getApplicationEnabledSetting("com.example.a"));
        assertEquals(0, FreezeAppDao.getInstance(app).getByPackageName("com.example.a").getState());
        assertEquals(main, shadowOf((Application) app).getNextStartedActivity().getComponent());
    }

    @Test
    public void dueAlarmPostsTheNotificationForAnAppFrozenPastThePeriod() throws Exception {
        pm.setApplicationEnabledSetting("com.example.a", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        AppInfo row = new AppInfo();
        row.setPackageName("com.example.a");
        row.setLabel("A");
        row.setState(1);
        // The freeze time is 29 days back. The row is expected in the notice under its stored
        // label A, with the one-month period text.
        row.setFreezeTime(System.currentTimeMillis() - Duration.ofDays(29).toMillis());
        FreezeAppDao.getInstance(app).insert(row);

        // Schedules the push and moves the clock two hours, so the hour-of-uptime wait has passed
        // before sendAlarmFor delivers the alarm.
        FreezeAlarm.scheduleTimerPush(app);
        ShadowSystemClock.advanceBy(Duration.ofHours(2)); // the push waits for an hour of uptime
        sendAlarmFor(app, FreezerReceiver.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The alarm leaves a pending job under the freeze job id. The test runs that job by
        // calling onStartJob itself.
        Robolectric.setupService(FreezeJobService.class).onStartJob(pendingJob(app, R.integer.job_id_freeze_service));

        // The notice is read under id 4097. Its text should name app A and a period of one month.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(4097);
        assertEquals(app.getString(R.string.freeze_exceed_one, "A", app.getString(R.string.freeze_period_month, 1)),
                shadowOf(notification).getContentText().toString());
    }
}
