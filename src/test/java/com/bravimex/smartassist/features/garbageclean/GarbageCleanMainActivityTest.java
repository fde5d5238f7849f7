/*
 * Checks the main junk-clean screen in two cases. In the first, a fresh scan runs through
 * GarbageCleanService, only the ticked group is cleaned and the freed-size screen follows. In the
 * second, a recent cached scan is reused. The service is registered with bindable so the
 * activity's bind reaches it, and files seeded under external storage serve as junk. Sizes are
 * checked as the text the screens show. waitFor polls because scan and cleanup report on the main
 * looper after background work.
 */
package com.bravimex.smartassist.features.garbageclean;

import static com.bravimex.smartassist.features.garbageclean.CleanTestSupport.bindable;
import static com.bravimex.smartassist.features.garbageclean.CleanTestSupport.layout;
import static com.bravimex.smartassist.features.garbageclean.CleanTestSupport.prepareApp;
import static com.bravimex.smartassist.features.garbageclean.CleanTestSupport.row;
import static com.bravimex.smartassist.features.garbageclean.CleanTestSupport.seed;
import static com.bravimex.smartassist.features.garbageclean.CleanTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.garbageclean.module.service.GarbageCleanService;
import com.bravimex.smartassist.features.garbageclean.rubbish.RubbishCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import tmsdk.fg.module.cleanV2.RubbishHolder;

@RunWith(RobolectricTestRunner.class)
public class GarbageCleanMainActivityTest {

    @Test
    public void scansThroughTheServiceCleansTheCheckedRowsAndShowsTheFreedSize() throws Exception {
        prepareApp();
        bindable(GarbageCleanService.class, Robolectric.buildService(GarbageCleanService.class).create().get());
        // Seeds temp and log files of 3000 and 1000 bytes, a 4000-byte obb left by a package that
        // is no longer installed, and a 5000-byte photo that is not junk. The scan counts 8000
        // bytes, shown as 8000 / 1024 = 7.8.
        File temp = seed("Download/a.tmp", 3000);
        File log = seed("Download/b.log", 1000);
        File residue = seed("Android/obb/com.gone.app/main.obb", 4000);
        File photo = seed("DCIM/photo.jpg", 5000);

        final GarbageCleanMainActivity activity =
                Robolectric.buildActivity(GarbageCleanMainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.cleanup_act_main_recycler_view);
        final String system = activity.getString(R.string.cleanup_system_rubbish_file);
        // Waits until the system-rubbish row is visible and the adapter holds two groups. The
        // second group is the uninstall-residue row used below.
        waitFor(() -> row(list, R.id.group_expandable_tv_titie, system) != null
                && list.getAdapter().getItemCount() == 2);
        assertEquals("7.8", ((TextView) activity.findViewById(R.id.cleanup_act_main_suggest_size)).getText().toString());

        // Tapping the residue group's checkbox unticks it, so only the system rubbish is cleaned.
        row(list, R.id.group_expandable_tv_titie, activity.getString(R.string.cleanup_rubbish_uninstall))
                .findViewById(R.id.group_expandable_checkbox_container).performClick();
        // Lays the list out again so the changed check state is in the views before clean is
        // pressed.
        layout(list);
        activity.findViewById(R.id.cleanup_act_main_btn).performClick();
        waitFor(() -> activity.isFinishing());
        assertFalse(temp.exists() || log.exists());
        assertTrue(residue.exists() && photo.exists());

        Intent finish = shadowOf(activity).getNextStartedActivity();
        assertEquals(GarbageCleanFinishAdvActivity.class.getName(), finish.getComponent().getClassName());
        // Only the system rubbish is cleaned: 3000 + 1000 = 4000 bytes freed. The result screen
        // shows this as 4000 / 1024 = 3.9KB.
        assertEquals(4000L, finish.getLongExtra("CleanRubbishesSize", 0));
        final GarbageCleanFinishAdvActivity result =
                Robolectric.buildActivity(GarbageCleanFinishAdvActivity.class, finish).setup().get();
        final TextView freed = (TextView) result.findViewById(R.id.tv_cleaned_size);
        waitFor(() -> "3.9KB".equals(freed.getText().toString()));
    }

    @Test
    public void aScanUnderAnHourOldIsShownWithoutScanningAgain() throws Exception {
        prepareApp();
        bindable(GarbageCleanService.class, Robolectric.buildService(GarbageCleanService.class).create().get());
        // An empty cached holder stamped one minute ago counts as recent, so the activity goes
        // straight to the result screen without scanning.
        RubbishCache.getInstance().setJunkHolder(new RubbishHolder());
        RubbishCache.getInstance().setScanTime(System.currentTimeMillis() - 60000L);
        // Junk on storage is not looked at: the cached (empty) result is reused.
        seed("Download/a.tmp", 3000);

        final GarbageCleanMainActivity activity = Robolectric.buildActivity(GarbageCleanMainActivity.class).setup().get();
        waitFor(() -> activity.isFinishing());
        Intent finish = shadowOf(activity).getNextStartedActivity();
        assertEquals(GarbageCleanFinishAdvActivity.class.getName(), finish.getComponent().getClassName());
        // Nothing was cleaned, so no freed-size extra is attached to the result intent.
        assertNull(finish.getExtras().get("CleanRubbishesSize"));
    }
}
