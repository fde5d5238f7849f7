/*
 * Drives the one-tap optimize screen end to end under Robolectric. setUp fakes two running apps,
 * the data partition's stats, a junk file on external storage and the two services the screen
 * binds. Each test then builds the activity and pumps the main looper and real time until the
 * activity starts its next screen. Last, it checks each step's item text and the started intent.
 * RunningAppsSupport keeps static state, so setUp resets it before adding apps. The services are
 * registered before the activity is built, so any bind request made during setup() finds them.
 */
package com.bravimex.smartassist.features.onetap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.garbageclean.GarbageCleanFinishAdvActivity;
import com.bravimex.smartassist.features.memoryspeedup.support.RunningAppsSupport;
import com.bravimex.smartassist.features.onetap.garbage.EasyScanService;
import com.bravimex.smartassist.features.onetap.service.OneTapAidlService;
import com.bravimex.smartassist.features.onetap.widget.TapItemLayout;
import com.bravimex.smartassist.features.virusclean.ScanResultActivity;
import com.bravimex.smartassist.features.virusclean.database.VirusRecordStore;
import com.bravimex.smartassist.features.virusclean.model.ScanRiskInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * With background apps running, 3 MB of log files on storage and, in the first test, one stored
 * risky app, the screen frees the memory, cleans the junk, reports the risk, then opens the
 * result screen; with no risk it opens the finish screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningAppsSupport.ShadowRunningActivityManager.class)
public class TapOptimizeActivityTest {

    private Application app;
    /**
     * The 3 MB log file that the clean step must delete; both tests check that it is gone.
     */
    private File junk;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears the running apps and the killed list left over from an earlier test, since that
        // state is held statically.
        RunningAppsSupport.reset();
        // Two background apps whose packages the first test expects in the killed list.
        RunningAppsSupport.addRunningApp(app, "com.example.game", 2001, 51200);
        RunningAppsSupport.addRunningApp(app, "com.example.news", 2002, 20480);
        // Both storage permissions are granted, so the steps that read and delete the external
        // junk file are not refused.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("sharepreference_agreement_state", true).commit();
        // The data partition reports 1000 blocks, with 400 free and 400 available; 400 of 1000 is
        // the 40 that the cleanup item is expected to show.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400);
        junk = new File(Environment.getExternalStorageDirectory(), "debug.log");
        FileOutputStream out = new FileOutputStream(junk);
        // 3 * 1024 * 1024 = 3145728 zero bytes, which is why the second test can expect a cleaned
        // size above zero.
        out.write(new byte[3 * 1024 * 1024]);
        out.close();

        // the system binds services; register the real ones' binders for the screen's intents
        bind(new Intent("ape.intent.action.EASY_SCAN_GARBAGE"), EasyScanService.class);
        bind(new Intent("com.bravimex.smartassist.OneTapAidlService"), OneTapAidlService.class);
    }

    @Test
    public void withAStoredRiskTheThreeStepsEndOnTheScanResult() {
        PackageInfo risky = new PackageInfo();
        risky.packageName = "com.example.trojan";
        risky.applicationInfo = new ApplicationInfo();
        risky.applicationInfo.packageName = risky.packageName;
        // The risky package is installed, so the stored record below refers to an app that is
        // present on the device.
        shadowOf(app.getPackageManager()).installPackage(risky);
        ScanRiskInfo record = new ScanRiskInfo();
        record.setPackageName(risky.packageName);
        record.setSoftName("Trojan");
        record.setCategory(0);
        record.setPath("/data/app/com.example.trojan/base.apk");
        VirusRecordStore.getInstance(app).saveRecord(record);

        TapOptimizeActivity activity = Robolectric.buildActivity(TapOptimizeActivity.class).setup().get();
        Intent next = runUntilNextScreen(activity);

        // Uses containsAll rather than equals, so extra killed packages do not fail the check.
        assertTrue(RunningAppsSupport.killedPackages().containsAll(
                java.util.Arrays.asList("com.example.game", "com.example.news")));
        assertTrue(sub(activity, R.id.item_memory_speedup).matches("Phone \\d+% faster"));
        assertFalse(junk.exists());
        assertEquals(app.getString(R.string.one_tap_available_memory_size, 40), sub(activity, R.id.item_cleanup));
        // One risk, matching the single record saved above.
        assertEquals(app.getString(R.string.one_tap_n_risk_found, 1), sub(activity, R.id.item_safe_protect));
        assertEquals(ScanResultActivity.class.getName(), next.getComponent().getClassName());
        // The list handed to the result screen must hold one entry, matching the one saved record.
        List<?> installed = (List<?>) next.getSerializableExtra("key_result_install");
        assertEquals(1, installed.size());
        // The screen finishes itself once it has started the next screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutRiskTheStepsEndOnTheFinishScreen() {
        TapOptimizeActivity activity = Robolectric.buildActivity(TapOptimizeActivity.class).setup().get();
        Intent next = runUntilNextScreen(activity);

        assertFalse(junk.exists());
        assertEquals(app.getString(R.string.str_scan_safe), sub(activity, R.id.item_safe_protect));
        assertEquals(GarbageCleanFinishAdvActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing jump type fails the check as surely as a wrong
        // one.
        assertEquals(3, next.getIntExtra("CleanJumpType", 0));
        assertTrue(next.getLongExtra("CleanOneTapItemSize", 0) > 0);
    }

    private void bind(Intent intent, Class<? extends android.app.Service> service) {
        intent.setPackage(app.getPackageName());
        // Creates the real service and asks it for its binder with the same intent, so the binder
        // is the one the service itself hands out.
        IBinder binder = Robolectric.buildService(service, intent).create().get().onBind(intent);
        // After this call, a bindService with an equal intent connects to this component and
        // receives this binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, service), binder);
    }

    /** Runs the timed steps (and the scan and clean threads) until the next screen is started. */
    private static Intent runUntilNextScreen(TapOptimizeActivity activity) {
        Intent next = null;
        // At most 200 rounds of 500 ms looper time, which is 100 s of timed steps. The 20 ms real
        // sleep in each round lets the scan and clean threads make progress between rounds.
        for (int i = 0; i < 200 && next == null; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // getNextStartedActivity removes the intent it returns, so each started screen is seen
            // only once.
            next = shadowOf(activity).getNextStartedActivity();
        }
        // Fails the test if nothing was started within the 200 rounds.
        assertNotNull(next);
        return next;
    }

    private static String sub(TapOptimizeActivity activity, int itemId) {
        // Each step's result is read from the sub-text view of its TapItemLayout row.
        return ((TapItemLayout) activity.findViewById(itemId)).getSubTextView().getText().toString();
    }
}
