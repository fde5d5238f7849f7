/*
 * The tests seed files of known sizes under storage paths through CleanTestSupport and open the
 * junk-clean screen. They then wait on its public group lists or on finishing, since scanning and
 * cleaning run in the background. The first test unticks one group before cleaning. It then checks
 * which files are deleted and the freed size passed to CleanUpFinishAdvActivity. The second
 * expects empty storage to reach the same finish screen with no size extra.
 */
package com.bravimex.smartassist.features.cleanup;

import static com.bravimex.smartassist.features.garbageclean.CleanTestSupport.prepareApp;
import static com.bravimex.smartassist.features.garbageclean.CleanTestSupport.row;
import static com.bravimex.smartassist.features.garbageclean.CleanTestSupport.seed;
import static com.bravimex.smartassist.features.garbageclean.CleanTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bravimex.smartassist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CleanUpMainActivityTest {

    @Test
    public void scansSeededJunkCleansTheSelectedGroupsAndShowsTheFreedSize() throws Exception {
        prepareApp();
        // Five junk kinds are seeded: temp file, LOST.DIR entry, own cache, leftover data of an
        // uninstalled app, and an apk. A white-listed log and an ordinary photo are expected to be
        // left out.
        File temp = seed("Download/a.tmp", 3000);
        File lost = seed("LOST.DIR/0001", 500);
        File cache = seed("Android/data/com.bravimex.smartassist/cache/c.bin", 2000);
        File residue = seed("Android/data/com.gone.app/files/data.bin", 4000);
        File apk = seed("Download/broken.apk", 1000);
        File whiteListed = seed("Logs/kept.log", 800);
        File photo = seed("DCIM/photo.jpg", 5000);

        final CleanUpMainActivity activity = Robolectric.buildActivity(CleanUpMainActivity.class).setup().get();
        final TextView size = (TextView) activity.findViewById(R.id.cleanup_act_main_suggest_size);
        // Four display groups and four rubbish groups mark a finished scan.
        waitFor(() -> activity.displayGroups.size() == 4 && activity.rubbishGroups.size() == 4);
        // 3000 + 500 + 2000 + 4000 + 1000 bytes are suggested.
        assertEquals("10.3", size.getText().toString());

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.cleanup_act_main_recycler_view);
        row(list, R.id.group_expandable_tv_titie, activity.getString(R.string.cleanup_rubbish_uninstall))
                .findViewById(R.id.group_expandable_checkbox_container).performClick();
        // 10,500 / 1024 is about 10.25, shown as 10.3. Unticking the 4,000-byte residue group
        // leaves 6,500 / 1024, about 6.347, shown as 6.3.
        assertEquals("6.3", size.getText().toString());

        activity.findViewById(R.id.cleanup_act_main_btn).performClick();
        // Deletion runs in the background, and the screen finishes once the finish page is
        // started.
        waitFor(() -> activity.isFinishing());
        assertFalse(temp.exists() || lost.exists() || cache.exists() || apk.exists());
        // The residue survives only because its group was unticked; the other two files were never
        // suggested.
        assertTrue(residue.exists() && whiteListed.exists() && photo.exists());

        Intent finish = shadowOf(activity).getNextStartedActivity();
        assertEquals(CleanUpFinishAdvActivity.class.getName(), finish.getComponent().getClassName());
        // 3,000 + 500 + 2,000 + 1,000 bytes from the groups still selected.
        assertEquals(6500L, finish.getLongExtra("CleanRubbishesSize", 0));
        assertNotNull(Robolectric.buildActivity(CleanUpFinishAdvActivity.class, finish).setup().get());
    }

    @Test
    public void emptyStorageGoesToTheCleanStateScreen() throws Exception {
        prepareApp();
        final CleanUpMainActivity activity = Robolectric.buildActivity(CleanUpMainActivity.class).setup().get();
        // With nothing seeded, the screen finishes without any click.
        waitFor(() -> activity.isFinishing());
        Intent finish = shadowOf(activity).getNextStartedActivity();
        assertEquals(CleanUpFinishAdvActivity.class.getName(), finish.getComponent().getClassName());
        assertFalse(finish.hasExtra("CleanRubbishesSize"));
    }
}
