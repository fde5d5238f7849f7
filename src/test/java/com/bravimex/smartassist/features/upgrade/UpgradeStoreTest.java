package com.bravimex.smartassist.features.upgrade;

import static com.bravimex.smartassist.features.upgrade.UpgradeTestSupport.install;
import static com.bravimex.smartassist.features.upgrade.UpgradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.upgrade.core.data.ApkStorage;
import com.bravimex.smartassist.features.upgrade.core.data.AppUpdateHelper;
import com.bravimex.smartassist.features.upgrade.core.download.DownloadManager;
import com.bravimex.smartassist.features.upgrade.core.model.ServerResponse;
import com.bravimex.smartassist.features.upgrade.core.net.request.ApkRequest;
import com.bravimex.smartassist.features.upgrade.ui.AppDetailActivity;
import com.bravimex.smartassist.features.upgrade.ui.AppListActivity;
import com.bravimex.smartassist.features.upgrade.ui.adapter.AppListAdapter;
import com.bravimex.smartassist.features.upgrade.ui.model.UpgradeInfo2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.UpgradeStoreServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeStoreTest {
    private Application app;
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
        System.clearProperty("upgrade.server.host");
    }

    private AppListActivity openList() throws InterruptedException {
        final AppListActivity activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
        waitFor("the app list", () -> adapter(activity) != null);
        return activity;
    }

    private static AppListAdapter adapter(AppListActivity activity) {
        ListView list = activity.findViewById(R.id.app_list);
        return list.getAdapter() == null ? null
                : (AppListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static List<String> keysWithStatus(AppListAdapter adapter, int status) {
        List<String> keys = new ArrayList<>();
        for (UpgradeInfo2 item : adapter.getItems()) {
            if (item.getTitle() != null && item.getVersionCode() == status) {
                keys.add(item.getTitle());
            }
        }
        return keys;
    }

    @Test
    public void listShowsTheTwoUpdatesAndTheUpToDateApp() throws Exception {
        AppListActivity activity = openList();

        AppListAdapter adapter = adapter(activity);
        assertEquals(List.of("com.example.camera", "com.example.notes"), keysWithStatus(adapter, 1).stream().sorted().toList());
        assertEquals(List.of("com.example.weather"), keysWithStatus(adapter, 2));
        assertEquals(2, app.getSharedPreferences("update_save_data", Context.MODE_PRIVATE).getInt("update_count", 0));
        // the not installed catalogue app is not offered
        assertFalse(keysWithStatus(adapter, 1).contains("com.example.music"));
    }

    @Test
    public void downloadResumesAfterPauseAndIsMd5CheckedBeforeInstall() throws Exception {
        AppListActivity activity = openList();
        AppListAdapter adapter = adapter(activity);
        int position = -1;
        for (int i = 0; i < adapter.getItems().size(); i++) {
            if ("com.example.notes".equals(adapter.getItems().get(i).getTitle())) {
                position = i;
            }
        }
        UpgradeInfo2 notes = adapter.getItems().get(position);
        File apk = ApkStorage.getStorageFile(notes);
        server.setChunkDelay(30);

        // the row's update button starts the download
        View row = adapter.getView(position, null, activity.findViewById(R.id.app_list));
        row.findViewById(R.id.app_click).performClick();
        waitFor("a part of the APK", () -> apk.length() > 50000);
        DownloadManager.getInstance().getTask("com.example.notes").cancel();
        waitFor("the pause", () -> notes.getVersionCode() == 6);
        long kept = apk.length();
        assertTrue(kept < 300000);

        server.setChunkDelay(0);
        DownloadManager.getInstance().startDownload(null, notes, activity);
        waitFor("the install step", () -> AppUpdateHelper.getInstance(app).queryByKey("com.example.notes").getVersionCode() == 10);

        assertTrue(server.log.contains("GET /files/notes.apk bytes=" + (kept - 1024) + "-"));
        assertTrue(apk.exists());
        byte[] served = Files.readAllBytes(new File("stubs/data/upgrade/notes.apk").toPath());
        assertTrue(java.util.Arrays.equals(served, Files.readAllBytes(apk.toPath())));
    }

    @Test
    public void detailShowsTheCatalogueTextAndPictures() throws Exception {
        openList();
        Intent intent = new Intent(app, AppDetailActivity.class).putExtra("key", "com.example.notes");
        final AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
        waitFor("the detail", () -> detail.findViewById(R.id.app_info_layout).getVisibility() == View.VISIBLE);

        assertEquals("Write notes, lists and reminders; version 2.1 adds folders.",
                ((TextView) detail.findViewById(R.id.introduce_content)).getText().toString());
        assertEquals(app.getString(R.string.version_name, "2.1.0"),
                ((TextView) detail.findViewById(R.id.version_name)).getText().toString());
        android.support.v7.widget.RecyclerView pictures = detail.findViewById(R.id.app_img_layout);
        assertEquals(2, pictures.getAdapter().getItemCount());
        waitFor("the screenshots", () -> server.log.contains("GET /files/notes_2.png"));
    }

    @Test
    public void staleTokenIsRefusedAndRetriedOnceWithAFreshOne() throws Exception {
        assertEquals("0", new ApkRequest(app).sendRequest().getCode());
        server.revokeTokens();
        server.log.clear();

        ServerResponse response = new ApkRequest(app).sendRequest();

        assertEquals("0", response.getCode());
        assertEquals(4, response.getItems().size());
        assertEquals(1, server.log.stream().filter(l -> l.startsWith("refused token")).count());
        assertEquals(2, server.log.stream().filter(l -> l.equals("POST /uploadapk/jwt/apk")).count());
        assertEquals(1, server.log.stream().filter(l -> l.equals("POST /uploadapk/auth/uuid")).count());
    }

    @Test
    public void listSaysSoWhenTheServerIsDown() throws Exception {
        server.stop();
        final AppListActivity activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
        final View error = activity.findViewById(R.id.no_network_layout);
        waitFor("the error screen", () -> error.getVisibility() == View.VISIBLE);

        assertEquals(app.getString(R.string.network_load_fail),
                ((TextView) activity.findViewById(R.id.no_network_content)).getText().toString());
        assertNotNull(activity.findViewById(R.id.btn_network_setting));
    }
}
