/*
 * Exercises the upgrade store against a local stub server. setUp points the app at a fresh
 * UpgradeStoreServer and installs three packages. Each test then opens a screen or calls a request
 * directly, and uses waitFor until background work shows up. That result may appear in the views,
 * the stored items, shared preferences or the server's request log. The server log is the record
 * the tests use to check which requests were sent and how often. tearDown stops the server and
 * clears the host property, so the next test starts with neither.
 */
package com.bravimex.smartassist.features.upgrade;

import static com.bravimex.smartassist.features.upgrade.UpgradeTestSupport.install;
import static com.bravimex.smartassist.features.upgrade.UpgradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.upgrade.core.data.ApkStorage;
import com.bravimex.smartassist.features.upgrade.core.data.AppUpdateHelper;
import com.bravimex.smartassist.features.main.privacyclause.PrivacyAgreement;
import com.bravimex.smartassist.features.upgrade.core.download.DownloadManager;
import com.bravimex.smartassist.features.upgrade.core.download.DownloadTask;
import com.bravimex.smartassist.features.upgrade.core.download.TaskListener;
import com.bravimex.smartassist.features.upgrade.core.install.InstallManager;
import com.bravimex.smartassist.features.upgrade.core.receiver.UpdateReceiver;
import com.bravimex.smartassist.features.upgrade.core.service.UpdateJobService;
import com.bravimex.smartassist.features.upgrade.core.setting.DownloadSettings;
import com.bravimex.smartassist.features.upgrade.core.model.ServerResponse;
import com.bravimex.smartassist.features.upgrade.core.net.request.ApkRequest;
import com.bravimex.smartassist.features.upgrade.ui.AppDetailActivity;
import com.bravimex.smartassist.features.upgrade.ui.AppListActivity;
import com.bravimex.smartassist.features.upgrade.ui.PhotoViewActivity;
import com.bravimex.smartassist.features.upgrade.ui.SettingActivity;
import com.bravimex.smartassist.features.upgrade.ui.adapter.AppListAdapter;
import com.bravimex.smartassist.features.upgrade.ui.model.UpgradeInfo2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.UpgradeStoreServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeStoreTest {
    private Application app;
    /**
     * A new server for each test; its log lists each request it received.
     */
    private UpgradeStoreServer server;

    @Before
    public void setUp() throws Exception {
        app = UpgradeTestSupport.setUp();
        server = new UpgradeStoreServer();
        server.useForApp();
        install(app, "com.example.notes", "Notes", 10);
        install(app, "com.example.camera", "Camera", 39);
        install(app, "com.example.weather", "Weather", 7);
    }

    @After
    public void tearDown() {
        server.stop();
        // The host property is JVM-wide, so it is cleared here rather than left for the next test.
        System.clearProperty("upgrade.server.host");
    }

    /**
     * Builds the list screen and returns only once its adapter is set, so callers can read rows
     * right away.
     */
    private AppListActivity openList() throws InterruptedException {
        final AppListActivity activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
        // The list loads in the background, and its adapter stays null until the data has arrived.
        waitFor("the app list", () -> adapter(activity) != null);
        return activity;
    }

    private static AppListAdapter adapter(AppListActivity activity) {
        ListView list = activity.findViewById(R.id.app_list);
        // The list has header views, so its adapter is a HeaderViewListAdapter wrapping the
        // AppListAdapter; null is returned until one is set.
        return list.getAdapter() == null ? null
                : (AppListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static int positionOf(AppListAdapter adapter, String key) {
        // Stays -1 if no row has that title; the loop does not stop at a match, so with duplicate
        // titles the last index wins.
        int position = -1;
        for (int i = 0; i < adapter.getItems().size(); i++) {
            if (key.equals(adapter.getItems().get(i).getTitle())) {
                position = i;
            }
        }
        return position;
    }

    private static List<String> keysWithStatus(AppListAdapter adapter, int status) {
        List<String> keys = new ArrayList<>();
        for (UpgradeInfo2 item : adapter.getItems()) {
            // The row's status is read from getVersionCode; rows with no title are skipped.
            if (item.getTitle() != null && item.getVersionCode() == status) {
                keys.add(item.getTitle());
            }
        }
        return keys;
    }

    @Test
    public void listShowsTheTwoUpdatesUpdatesAllAndReturnsTheCount() throws Exception {
        AppListActivity activity = openList();

        AppListAdapter adapter = adapter(activity);
        // Sorted first, since the adapter's order of the two updates is not part of the check.
        assertEquals(List.of("com.example.camera", "com.example.notes"), keysWithStatus(adapter, 1).stream().sorted().toList());
        assertEquals(List.of("com.example.weather"), keysWithStatus(adapter, 2));
        // The stored update count is 2, the number of rows with status 1.
        assertEquals(2, app.getSharedPreferences("update_save_data", Context.MODE_PRIVATE).getInt("update_count", 0));
        // the not installed catalogue app is not offered
        assertFalse(keysWithStatus(adapter, 1).contains("com.example.music"));

        // "update all" fetches both updates, and leaving returns the update count
        activity.findViewById(R.id.btn_all_update).performClick();
        final Context ctx = app;
        // Both downloads are done once each item's stored status reaches 10.
        waitFor("both downloads", () -> AppUpdateHelper.getInstance(ctx).queryByKey("com.example.notes").getVersionCode() == 10
                && AppUpdateHelper.getInstance(ctx).queryByKey("com.example.camera").getVersionCode() == 10);
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        // Result code 20 carries the update count of 2 back to the caller.
        assertEquals(20, shadowOf(activity).getResultCode());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("update_count", -1));
    }

    @Test
    public void upToDateAppShowsAnOpenButtonThatStartsIt() throws Exception {
        ComponentName main = new ComponentName("com.example.weather", "com.example.weather.Main");
        // Registers a launcher activity for the weather package, so the open button has an
        // activity to start.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        AppListActivity activity = openList();
        AppListAdapter adapter = adapter(activity);
        int position = positionOf(adapter, "com.example.weather");

        // A row is built straight from the adapter with no view to reuse.
        View open = adapter.getView(position, null, activity.findViewById(R.id.app_list)).findViewById(R.id.app_click);
        assertEquals(View.VISIBLE, open.getVisibility());
        open.performClick();
        // peek leaves the intent in place for the get below.
        waitFor("the app start", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void downloadResumesAfterPauseAndIsMd5CheckedBeforeInstall() throws Exception {
        AppListActivity activity = openList();
        AppListAdapter adapter = adapter(activity);
        int position = positionOf(adapter, "com.example.notes");
        UpgradeInfo2 notes = adapter.getItems().get(position);
        File apk = ApkStorage.getStorageFile(notes);
        // A delay per chunk slows the transfer so the test can pause it part way.
        server.setChunkDelay(30);

        // the row's update button starts the download
        View row = adapter.getView(position, null, activity.findViewById(R.id.app_list));
        row.findViewById(R.id.app_click).performClick();
        waitFor("a part of the APK", () -> apk.length() > 50000);
        // The running task is looked up by the item's title key.
        DownloadTask paused = DownloadManager.getInstance().getTask("com.example.notes");
        // Cancelling the task is the pause; the partial file stays on storage.
        paused.cancel();
        // a restart while the paused run is still closing would only re-attach to that run
        waitFor("the pause", () -> notes.getVersionCode() == 6 && paused.getFuture().isDone());
        long kept = apk.length();
        // Shows the pause took effect before the download got past 300000 bytes.
        assertTrue(kept < 300000);

        // The resumed download runs at full speed.
        server.setChunkDelay(0);
        DownloadManager.getInstance().startDownload(null, notes, activity);
        // Status 10 marks that the download has reached the install step.
        waitFor("the install step", () -> AppUpdateHelper.getInstance(app).queryByKey("com.example.notes").getVersionCode() == 10);

        // The resume asks for bytes starting 1024 before the kept length; for example, with 120000
        // bytes kept the request reads bytes=118976-.
        assertTrue(server.log.contains("GET /files/notes.apk bytes=" + (kept - 1024) + "-"));
        assertTrue(apk.exists());
        byte[] served = Files.readAllBytes(new File("stubs/data/upgrade/notes.apk").toPath());
        // The finished file equals the served one byte for byte, so the overlap and the rest were
        // written in the right place.
        assertTrue(java.util.Arrays.equals(served, Files.readAllBytes(apk.toPath())));
    }

    @Test
    public void detailShowsTheCatalogueTextAndPictures() throws Exception {
        openList();
        Intent intent = new Intent(app, AppDetailActivity.class).putExtra("key", "com.example.notes");
        final AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
        // The info layout becomes visible once the detail has loaded.
        waitFor("the detail", () -> detail.findViewById(R.id.app_info_layout).getVisibility() == View.VISIBLE);

        assertEquals("Write notes, lists and reminders; version 2.1 adds folders.",
                ((TextView) detail.findViewById(R.id.introduce_content)).getText().toString());
        assertEquals(app.getString(R.string.version_name, "2.1.0"),
                ((TextView) detail.findViewById(R.id.version_name)).getText().toString());
        android.support.v7.widget.RecyclerView pictures = detail.findViewById(R.id.app_img_layout);
        assertEquals(2, pictures.getAdapter().getItemCount());
        // The screenshots are requested after the detail shows, so their request is waited for.
        waitFor("the screenshots", () -> server.log.contains("GET /files/notes_2.png"));
    }

    @Test
    public void staleTokenIsRefusedAndRetriedOnceWithAFreshOne() throws Exception {
        // A first successful request, so a token exists before it is revoked.
        assertEquals("0", new ApkRequest(app).sendRequest().getCode());
        server.revokeTokens();
        // Clearing the log leaves only the second request's traffic to count.
        server.log.clear();

        ServerResponse response = new ApkRequest(app).sendRequest();

        assertEquals("0", response.getCode());
        assertEquals(4, response.getItems().size());
        // One refusal, then one new token and a second apk post: the request is retried exactly
        // once.
        assertEquals(1, server.log.stream().filter(l -> l.startsWith("refused token")).count());
        assertEquals(2, server.log.stream().filter(l -> l.equals("POST /uploadapk/jwt/apk")).count());
        assertEquals(1, server.log.stream().filter(l -> l.equals("POST /uploadapk/auth/uuid")).count());
    }

    @Test
    public void listSaysSoWhenTheServerIsDown() throws Exception {
        // Stopped before the screen is built, so its first load fails.
        server.stop();
        final AppListActivity activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
        final View error = activity.findViewById(R.id.no_network_layout);
        waitFor("the error screen", () -> error.getVisibility() == View.VISIBLE);

        assertEquals(app.getString(R.string.network_load_fail),
                ((TextView) activity.findViewById(R.id.no_network_content)).getText().toString());
        // A network settings button is offered along with the error.
        assertNotNull(activity.findViewById(R.id.btn_network_setting));
    }

    @Test
    public void alarmRunsTheBackgroundCheckWhichNotifiesAndAutoDownloads() throws Exception {
        PrivacyAgreement.setAgreementAccepted(app, true);
        // Download type 2 is the auto-download mode that the end of this test checks.
        DownloadSettings.setDownloadType(app, 2);
        // The alarm broadcast schedules the check as a job; eventId 2 is read back from that job's
        // extras.
        new UpdateReceiver().onReceive(app, new Intent("com.update.alarm"));
        JobInfo job = app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        assertEquals(2, job.getExtras().getInt("eventId"));

        UpdateJobService service = Robolectric.setupService(UpdateJobService.class);
        // JobParameters has no public constructor, so the hidden one is called through reflection
        // with the job's id and extras, and nulls or defaults for the rest.
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, job.getId()), ClassParameter.from(PersistableBundle.class, job.getExtras()),
                ClassParameter.from(Bundle.class, new Bundle()), ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null));
        // true means the job keeps working after onStartJob returns, which is why the results
        // below are waited for.
        assertTrue(service.onStartJob(params));

        final Context ctx = app;
        // Waits for the stored count of 2, written by the check that the job starts.
        waitFor("the update count", () -> ctx.getSharedPreferences("update_save_data", Context.MODE_PRIVATE).getInt("update_count", 0) == 2);
        // The notification with id 1 is titled with the update_count_more string for 2 updates.
        assertEquals(app.getString(R.string.update_count_more, 2), shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(1).extras.getString("android.title"));
        // An alarm is left scheduled after the job has run.
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
        // auto-download mode 2: both updates are fetched and pass the MD5 check
        waitFor("the auto downloads", () -> AppUpdateHelper.getInstance(ctx).queryByKey("com.example.notes").getVersionCode() == 10
                && AppUpdateHelper.getInstance(ctx).queryByKey("com.example.camera").getVersionCode() == 10);
    }

    @Test
    public void settingsStoreTheAutoDownloadMode() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The selector opens a dialog, which is the latest alert dialog found below.
        settings.findViewById(R.id.auto_download_selector).performClick();
        ((android.widget.RadioGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.auto_download_group_button))
                .check(R.id.wifi_auto_download_button);

        // Checking the wifi option stores type 3 at once, without pressing any confirm button.
        assertEquals(3, DownloadSettings.getDownloadType(app));
        assertEquals(app.getString(R.string.auto_download_wifi_title),
                ((TextView) settings.findViewById(R.id.auto_download_summary)).getText().toString());
    }

    @Test
    public void photoViewerPagesThroughTheScreenshots() throws Exception {
        ArrayList<String> photos = new ArrayList<>(List.of("http://" + server.host() + "/files/notes_1.png",
                "http://" + server.host() + "/files/notes_2.png"));
        // Position 1 opens the viewer on the second of the two screenshots.
        Intent intent = new Intent(app, PhotoViewActivity.class).putExtra("position", 1).putStringArrayListExtra("photo", photos);
        final PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();

        // The page label counts from 1: position 1 of 2 shows 2/2.
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.page)).getText().toString());
        waitFor("the second screenshot", () -> server.log.contains("GET /files/notes_2.png"));
    }
}
