/*
 * Drives the storage slimming screens end to end against seeded external storage. It checks the
 * overview's percentage and sizes, then the big-file, similar-photo, audio/video and screenshot
 * lists, each time selecting an entry, confirming the delete and checking both the file and the
 * list afterwards. Scans run off the main thread, so the helpers alternate real sleeps with idling
 * the paused main looper. startOverview waits for both scans to finish. openNext builds the list
 * screen either from the overview's started intent or from a given category. clearAndConfirm
 * clicks through the delete dialog and waits for the deleting dialog to close.
 */
package com.bravimex.smartassist.features.mobileslimming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.ads.AdsTestSupport;
import com.bravimex.smartassist.features.cleanup.util.CleanupUtils;
import com.bravimex.smartassist.features.mobileslimming.module.category.AudioVideoCategory;
import com.bravimex.smartassist.features.mobileslimming.module.category.BigFilesCategory;
import com.bravimex.smartassist.features.mobileslimming.module.category.ModuleItem;
import com.bravimex.smartassist.features.mobileslimming.module.category.ScreenshotsCategory;
import com.bravimex.smartassist.features.mobileslimming.scan.SpaceController2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Storage seeded with two big files, five photos (two look-alike pairs), a screenshot, an audio and a
 * video file. Native graphics, so the photos decode to their real pixels for the similarity hash.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MobileSlimmingTest {
    private static final long MB = 1024 * 1024;
    /**
     * Base modification time for the photos. It is a multiple of 2000 ms, which photo uses to tell
     * a1 apart from a2.
     */
    private static final long T0 = 1700000000000L;
    private File root;

    @Before
    public void seedStorage() throws Exception {
        AdsTestSupport.serverDown();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        root = Environment.getExternalStorageDirectory();
        // 100 blocks with 25 free and 25 available make the storage 75% used, which is the percent
        // the overview shows.
        ShadowStatFs.registerStats(root, 100, 25, 25);
        // These files take their full length without any data written. The two downloads add up to
        // the 23 MB big-files row.
        sparse("Download/game.apk", 11 * MB);
        sparse("Download/backup.zip", 12 * MB);
        sparse("Music/song.mp3", 3 * MB);
        sparse("Movies/clip.mp4", 5 * MB);
        // a1 and a2 differ only by a small brightness offset and one second. b1 and b2 are
        // identical images a day later, so they fall on another date.
        photo("DCIM/Camera/a1.png", 0, T0);
        photo("DCIM/Camera/a2.png", 0, T0 + 1000);
        photo("DCIM/Camera/b1.png", 1, T0 + 86400000L);
        photo("DCIM/Camera/b2.png", 1, T0 + 86401000L);
        // c has no look-alike among the camera photos. The screenshot shares c's image but sits in
        // the screenshots folder, and the similar-photos size counts neither of them.
        photo("DCIM/Camera/c.png", 2, T0 + 2000);
        photo("Pictures/Screenshots/shot.png", 2, T0);
    }

    @Test
    public void overviewAndBigFiles() throws Exception {
        MobileSlimmingActivity main = startOverview();
        RecyclerView rows = (RecyclerView) main.findViewById(R.id.moblie_slimming_recycler_view);
        assertEquals("75", text(main, R.id.mobile_slimming_percent_text));
        assertEquals(CleanupUtils.formatSize(23 * MB), text(rows.getChildAt(0), R.id.item_size));
        // The similar-photos row counts only the two look-alike pairs.
        assertEquals(CleanupUtils.formatSize(size("a1", "a2", "b1", "b2")), text(rows.getChildAt(1), R.id.item_size));
        // The divider's space lies below each row, which keeps the list's full width.
        assertTrue(rows.getChildAt(1).getTop() > rows.getChildAt(0).getBottom());
        assertEquals(rows.getWidth(), rows.getChildAt(0).getRight());

        rows.getChildAt(0).performClick();
        FragmentActivity list = openNext(main, null);
        RecyclerView files = (RecyclerView) list.findViewById(R.id.recyclerview_big_file);
        // Only the two downloads are listed; the 3 MB audio and 5 MB video files do not appear
        // here.
        assertEquals(Arrays.asList("game.apk " + CleanupUtils.formatSize(11 * MB), "backup.zip " + CleanupUtils.formatSize(12 * MB)),
                rowTexts(files, R.id.big_file_item_filename_view, R.id.big_file_item_size_view));
        // Nothing is selected yet, so clearing is disabled.
        assertFalse(list.findViewById(R.id.clear_button).isEnabled());

        files.getChildAt(0).findViewById(R.id.big_file_item_container).performClick();
        assertEquals("CLEAR " + CleanupUtils.formatSize(11 * MB), text(list, R.id.clear_button));
        clearAndConfirm(list);

        assertFalse(file("Download/game.apk").exists());
        assertTrue(file("Download/backup.zip").exists());
        assertEquals(Arrays.asList("backup.zip " + CleanupUtils.formatSize(12 * MB)),
                rowTexts(files, R.id.big_file_item_filename_view, R.id.big_file_item_size_view));
        assertFalse(list.findViewById(R.id.clear_button).isEnabled());
        List<ShadowContentResolver.DeleteStatement> deletes = shadowOf(list.getContentResolver()).getDeleteStatements();
        // Besides deleting the file, the list removes its media entry, with the file path as the
        // only selection argument.
        assertEquals(Arrays.asList(file("Download/game.apk").getPath()), Arrays.asList(deletes.get(0).getSelectionArgs()));
    }

    @Test
    public void similarPhotosPreviewIgnoreAndDelete() throws Exception {
        MobileSlimmingActivity main = startOverview();
        ((RecyclerView) main.findViewById(R.id.moblie_slimming_recycler_view)).getChildAt(1).performClick();
        FragmentActivity list = openNext(main, null);
        RecyclerView grid = (RecyclerView) list.findViewById(R.id.recyclerview_similar_photo);
        // Two similar pairs give six children. Child 0 shows the date of the first photos, and
        // child 1 holds a1, as the later clear size proves.
        assertEquals(6, grid.getChildCount());
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(T0));
        assertEquals(day, text(grid.getChildAt(0), R.id.similar_photo_date));
        assertFalse(list.findViewById(R.id.clear_button).isEnabled());

        // The preview selects nothing by itself; its check item selects the photo shown.
        grid.getChildAt(1).findViewById(R.id.similar_photos_image).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.similar_slimming_viewpager_container).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.mobile_slimming_clear_container).getVisibility());
        assertEquals(0, SpaceController2.getInstance().getSelectedSimilarPhotosSize());
        // The preview menu's check item selects the photo on show, which is a1.
        shadowOf(list).clickMenuItem(R.id.action_mobile_slimming_checkbox_viewpager);
        // Back closes the preview and returns to the grid, where the clear button is shown again.
        list.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, list.findViewById(R.id.similar_photo_list_container).getVisibility());
        assertEquals("CLEAR " + CleanupUtils.formatSize(size("a1")), text(list, R.id.clear_button));

        // Ignoring from child 3 removes three children, leaving three, and a1 stays selected for
        // the clear that follows.
        grid.getChildAt(3).findViewById(R.id.similar_photo_ignore).performClick();
        idle();
        assertEquals(3, grid.getChildCount());
        clearAndConfirm(list);

        assertFalse(file("DCIM/Camera/a1.png").exists());
        assertTrue(file("DCIM/Camera/a2.png").exists() && file("DCIM/Camera/b1.png").exists());
        // Deleting a1 leaves two children and no selection.
        assertEquals(2, grid.getChildCount());
        assertFalse(list.findViewById(R.id.clear_button).isEnabled());
    }

    @Test
    public void audioVideoAndScreenshots() throws Exception {
        MobileSlimmingActivity main = startOverview();
        // The audio/video list is opened straight from its category rather than from an overview
        // row.
        FragmentActivity list = openNext(main, new AudioVideoCategory());
        ViewPager pager = (ViewPager) list.findViewById(R.id.viewpager_big_audio_video_file);
        // Pager page 0 lists audio and page 1 lists video, each in its own RecyclerView.
        RecyclerView audio = (RecyclerView) pager.getChildAt(0).findViewById(R.id.recyclerview_audio_video);
        RecyclerView video = (RecyclerView) pager.getChildAt(1).findViewById(R.id.recyclerview_audio_video);
        assertEquals(Arrays.asList("song.mp3 " + CleanupUtils.formatSize(3 * MB)),
                rowTexts(audio, R.id.audio_video_item_filename_view, R.id.audio_video_item_size_view));
        assertEquals(Arrays.asList("clip.mp4 " + CleanupUtils.formatSize(5 * MB)),
                rowTexts(video, R.id.audio_video_item_filename_view, R.id.audio_video_item_size_view));
        assertFalse(list.findViewById(R.id.clear_button).isEnabled());
        audio.getChildAt(0).performClick();
        assertEquals("CLEAR " + CleanupUtils.formatSize(3 * MB), text(list, R.id.clear_button));
        clearAndConfirm(list);
        assertFalse(file("Music/song.mp3").exists());
        assertTrue(file("Movies/clip.mp4").exists());
        // Gathers the rows from every pager page to show that only the video remains.
        List<String> left = new ArrayList<String>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            left.addAll(rowTexts((RecyclerView) pager.getChildAt(i).findViewById(R.id.recyclerview_audio_video),
                    R.id.audio_video_item_filename_view, R.id.audio_video_item_size_view));
        }
        assertEquals(Arrays.asList("clip.mp4 " + CleanupUtils.formatSize(5 * MB)), left);
        assertEquals(View.VISIBLE, list.findViewById(R.id.bigfile_audio_video_list_container).getVisibility());

        // A new list screen for screenshots, again built from a category.
        list = openNext(main, new ScreenshotsCategory());
        RecyclerView shots = (RecyclerView) list.findViewById(R.id.recyclerview_similar_photo);
        assertEquals(1, shots.getChildCount());
        assertFalse(list.findViewById(R.id.clear_button).isEnabled());
        // A screenshot is selected with its check image, not by clicking the row.
        shots.getChildAt(0).findViewById(R.id.silimilar_photo_check_image).performClick();
        assertEquals("CLEAR " + CleanupUtils.formatSize(size("shot")), text(list, R.id.clear_button));
        clearAndConfirm(list);
        assertFalse(file("Pictures/Screenshots/shot.png").exists());
        // With its only screenshot deleted, the list shows its empty view.
        assertEquals(View.VISIBLE, list.findViewById(R.id.similar_photo_empty_container).getVisibility());
    }

    @Test
    public void storagePermissionDeniedClosesBothScreens() {
        // Only write permission is denied. The file list finishes during its own setup, and the
        // overview finishes when it is told the request was denied.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent().putExtra("MobileSlimmingInfo", new BigFilesCategory());
        assertTrue(Robolectric.buildActivity(MobileSlimmingFileListActivity.class, intent).setup().get().isFinishing());
        MobileSlimmingActivity main = Robolectric.buildActivity(MobileSlimmingActivity.class).setup().get();
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(main.isFinishing());
    }

    private MobileSlimmingActivity startOverview() {
        final MobileSlimmingActivity main = Robolectric.buildActivity(MobileSlimmingActivity.class).setup().get();
        final RecyclerView rows = (RecyclerView) main.findViewById(R.id.moblie_slimming_recycler_view);
        // both rows drawn and both scans (big files; photos, then similar grouping) finished
        waitFor(() -> rows.getChildCount() == 2
                && rows.getChildAt(0).findViewById(R.id.item_progress).getVisibility() == View.GONE
                && rows.getChildAt(1).findViewById(R.id.item_progress).getVisibility() == View.GONE);
        return main;
    }

    /** The list activity the overview started, or one started for the given category. */
    private FragmentActivity openNext(Activity main, ModuleItem category) {
        // When a category is given, the overview's started intent is still taken off the queue but
        // is replaced by one carrying the category under MobileSlimmingInfo.
        Intent intent = shadowOf(main).getNextStartedActivity();
        if (category != null) {
            intent = new Intent(main, MobileSlimmingFileListActivity.class).putExtra("MobileSlimmingInfo", category);
        }
        FragmentActivity list = Robolectric.buildActivity(MobileSlimmingFileListActivity.class, intent).setup().get();
        // Lets the list's first load post its results to the views.
        idle();
        return list;
    }

    private void clearAndConfirm(final FragmentActivity list) {
        list.findViewById(R.id.clear_button).performClick();
        idle();
        // The confirm dialog is a fragment found by its tag; its positive button starts the
        // delete.
        DialogFragment confirm = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("DeleteDialogFragment");
        confirm.getDialog().findViewById(R.id.delete_positive).performClick();
        idle();
        // The deleting dialog goes away when the delete finishes, so its absence marks the end.
        waitFor(() -> list.getSupportFragmentManager().findFragmentByTag("DeletingDialogFragment") == null);
    }

    private static void waitFor(BooleanSupplier done) {
        // Up to 300 rounds. Each round idles 50 ms of looper time and sleeps 10 ms of real time so
        // worker threads can run, about 3 s of real waiting at most.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
        // One more idle after success lets updates posted by the last step reach the views.
        idle();
    }

    private static void idle() {
        // Advances the paused main looper's clock by 50 ms and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static List<String> rowTexts(RecyclerView list, int nameId, int sizeId) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Name and size are joined by a single space, matching the expected strings built in
            // the tests.
            rows.add(text(list.getChildAt(i), nameId) + " " + text(list.getChildAt(i), sizeId));
        }
        return rows;
    }

    private static String text(Object parent, int id) {
        // Accepts either an Activity or a View as the parent; anything else fails the cast.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private File file(String path) {
        return new File(root, path);
    }

    private long size(String... names) {
        long total = 0;
        for (String name : names) {
            // The name shot maps to the screenshot folder and any other name to the camera folder.
            // Sizes are read from disk because PNG compression decides them.
            total += file((name.equals("shot") ? "Pictures/Screenshots/" : "DCIM/Camera/") + name + ".png").length();
        }
        return total;
    }

    private void sparse(String path, long length) throws Exception {
        file(path).getParentFile().mkdirs();
        RandomAccessFile out = new RandomAccessFile(file(path), "rw");
        // setLength grows the new file to the full length without writing any content.
        out.setLength(length);
        out.close();
    }

    /** kind 0: brightness rising left to right, 1: falling, 2: falling then rising. */
    private void photo(String path, int kind, long time) throws Exception {
        // A 64×48 bitmap in which each column has a single colour; only kind, the column x and,
        // for kind 0, the time set v.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 64; x++) {
            // Worked values at x = 10: kind 0 gives 30, or 50 when time is not a multiple of 2000
            // ms (as for a2); kind 1 gives 220; kind 2 gives 154. Every v stays between 0 and 250,
            // so all three channels are valid.
            int v = kind == 0 ? x * 3 + (time % 2000 == 0 ? 0 : 20) : kind == 1 ? 250 - x * 3 : Math.abs(32 - x) * 7;
            for (int y = 0; y < 48; y++) {
                bitmap.setPixel(x, y, Color.rgb(v, v / 2, 255 - v));
            }
        }
        file(path).getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file(path));
        // PNG is lossless, so the file keeps these exact pixels for the similarity hash.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The modification time serves as the photo's date, which is why b1 and b2 land a day
        // after the other photos.
        file(path).setLastModified(time);
    }
}
