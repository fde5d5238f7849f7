/*
 * Runs the virus scan end to end under Robolectric with two installed apps, one on the signature
 * list. One test runs a foreground scan from ScannerActivity into ScanResultActivity, where the
 * listed app is uninstalled and the listed file deleted. Another runs an empty scan that ends on
 * the "secure" finish page. A third hands package-added broadcasts to VirusJobService, which shows
 * a risk dialog or a no-risk notification. The last fires the daily alarm that leads to the
 * background scan job. Each test starts from setUp's fresh application.
 */
package com.bravimex.smartassist.features.virusclean;

import static com.bravimex.smartassist.features.virusclean.VirusFreezeTestSupport.freshApp;
import static com.bravimex.smartassist.features.virusclean.VirusFreezeTestSupport.installApp;
import static com.bravimex.smartassist.features.virusclean.VirusFreezeTestSupport.pendingJob;
import static com.bravimex.smartassist.features.virusclean.VirusFreezeTestSupport.sendAlarmFor;
import static com.bravimex.smartassist.features.virusclean.VirusFreezeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.garbageclean.GarbageCleanFinishAdvActivity;
import com.bravimex.smartassist.features.virusclean.database.VirusRecordStore;
import com.bravimex.smartassist.features.virusclean.dialog.RiskRemindDialog;
import com.bravimex.smartassist.features.virusclean.manager.ScanAlarmScheduler;
import com.bravimex.smartassist.features.virusclean.model.ScanRiskInfo;
import com.bravimex.smartassist.features.virusclean.receiver.VirusCleanReceiver;
import com.bravimex.smartassist.features.virusclean.service.VirusJobService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VirusScanTest {
    /** On the stand-in signature list: this package name, and the SHA-256 of LISTED_APK_CONTENT. */
    private static final String LISTED_PKG = "com.example.risky.app";
    /**
     * A file is matched by this content's hash, per the comment above, so changing one character
     * stops the file being listed.
     */
    private static final String LISTED_APK_CONTENT = "virus-freeze test apk: listed in stubs/data/virus_signatures.txt";

    private Context app;

    /**
     * Every test starts with one listed and one clean package. The second test deletes the listed
     * one to get an empty scan.
     */
    @Before
    public void setUp() {
        app = freshApp();
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        installApp(app, LISTED_PKG, "Risky");
        installApp(app, "com.example.clean.app", "Clean");
    }

    /**
     * Writes under the external storage root and creates parent folders, so "Download/risky.apk"
     * lands in a Download folder there. An existing file is overwritten.
     */
    private static File writeFile(String name, String content) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return file;
    }

    @Test
    public void scanListsTheListedAppAndApk_thenUninstallsAndDeletesThem() throws Exception {
        File risky = writeFile("Download/risky.apk", LISTED_APK_CONTENT);
        writeFile("Download/clean.apk", "a clean file");

        // The scan runs in the background after setup(), so the test waits until the activity has
        // started its next activity for result.
        final ActivityController<ScannerActivity> scanner = Robolectric.buildActivity(ScannerActivity.class).setup();
        waitFor(() -> shadowOf(scanner.get()).peekNextStartedActivityForResult() != null);
        // get removes the recorded intent; the peek in the wait above left it in place.
        Intent result = shadowOf(scanner.get()).getNextStartedActivityForResult().intent;
        // The clean app and clean.apk must be absent, so each list holds exactly one entry.
        List<ScanRiskInfo> apps = (List<ScanRiskInfo>) result.getSerializableExtra("key_result_install");
        List<ScanRiskInfo> files = (List<ScanRiskInfo>) result.getSerializableExtra("key_result_uninstall");
        assertEquals(1, apps.size());
        assertEquals(LISTED_PKG, apps.get(0).getPackageName());
        assertEquals(1, files.size());
        assertEquals(risky.getAbsolutePath(), files.get(0).getPath());

        // The scan result intent becomes this page's launch intent, so the page shows the same two
        // lists.
        final ScanResultActivity page = Robolectric.buildActivity(ScanResultActivity.class, result).setup().get();
        final ListView appList = page.findViewById(R.id.listview_risk_soft);
        final ListView fileList = page.findViewById(R.id.listview_risk_file);
        // Rows appear only after the main looper runs, so the test waits for one child in each
        // list.
        waitFor(() -> appList.getChildCount() == 1 && fileList.getChildCount() == 1);

        // Uninstalling is left to the system: the page only starts ACTION_UNINSTALL_PACKAGE with a
        // package: URI.
        appList.getChildAt(0).findViewById(R.id.delete_btn).performClick();
        Intent uninstall = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals(Uri.parse("package:" + LISTED_PKG), uninstall.getData());

        // The file is deleted in place. Once both items are handled, the page is expected to
        // finish with RESULT_OK.
        fileList.getChildAt(0).findViewById(R.id.delete_btn).performClick();
        assertFalse(risky.exists());
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void scanWithNothingFoundShowsThePhoneSecure_alsoAfterTheScreenTurns() throws Exception {
        // With the listed package gone and no files written, the scan finds nothing. It then
        // starts the finish page with plain startActivity, not for result.
        shadowOf(app.getPackageManager()).deletePackage(LISTED_PKG);
        final ActivityController<ScannerActivity> scanner = Robolectric.buildActivity(ScannerActivity.class).setup();
        waitFor(() -> shadowOf(scanner.get()).peekNextStartedActivity() != null);
        Intent finish = shadowOf(scanner.get()).getNextStartedActivity();
        assertEquals(GarbageCleanFinishAdvActivity.class.getName(), finish.getComponent().getClassName());

        ActivityController<GarbageCleanFinishAdvActivity> page =
                Robolectric.buildActivity(GarbageCleanFinishAdvActivity.class, finish).setup();
        // recreate() rebuilds the activity as a rotation would, and the secure text must survive
        // it.
        page.recreate();
        assertEquals(app.getString(R.string.str_virus_secure),
                ((TextView) page.get().findViewById(R.id.tv_cleaned_size)).getText().toString());
    }

    @Test
    public void installedListedAppIsWarnedAbout_cleanAppGetsTheNoRiskNotification() throws Exception {
        // Reports the overlay permission as granted, which the risk dialog below is expected to
        // need.
        ShadowSettings.setCanDrawOverlays(true);
        VirusJobService service = Robolectric.setupService(VirusJobService.class);
        VirusCleanReceiver receiver = new VirusCleanReceiver();

        // Robolectric drops the manifest filter's package scheme, so the broadcast is handed over as the system would.
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + LISTED_PKG)));
        // The receiver must have scheduled the job with this id, because pendingJob reads its
        // extras; the test then runs the job itself.
        service.onStartJob(pendingJob(app, R.integer.job_id_virus_service));
        assertTrue(ShadowDialog.getLatestDialog() instanceof RiskRemindDialog);
        assertEquals(LISTED_PKG, VirusRecordStore.getInstance(app).loadAllRecords().get(0).getPackageName());

        // The clean app adds no record, so the count stays 1. Its result is a notification with
        // tag "tag" and id 0.
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.clean.app")));
        service.onStartJob(pendingJob(app, R.integer.job_id_virus_service));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification("tag", 0));
        assertEquals(1, VirusRecordStore.getInstance(app).loadAllRecords().size());
    }

    @Test
    public void dailyAlarmRunsTheBackgroundScanJob() throws Exception {
        // Schedules the app's alarms. sendAlarmFor picks the one aimed at TimerReceiver, and
        // idling the looper delivers it so the job gets scheduled.
        ScanAlarmScheduler.scheduleCacheUpdate(app);
        sendAlarmFor(app, VirusJobService.TimerReceiver.class);
        shadowOf(Looper.getMainLooper()).idle();

        // The service is started by hand. onStartJob returns before the scan ends, so the test
        // polls the shadow until jobFinished is recorded.
        final VirusJobService service = Robolectric.setupService(VirusJobService.class);
        service.onStartJob(pendingJob(app, R.integer.job_id_virus_service));
        final ShadowJobService job = shadowOf(service);
        waitFor(job::getIsJobFinished);
        assertEquals(LISTED_PKG, VirusRecordStore.getInstance(app).loadAllRecords().get(0).getPackageName());
    }
}
