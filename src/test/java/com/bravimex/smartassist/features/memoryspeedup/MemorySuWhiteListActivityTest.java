/*
 * Walks the white list round trip: an empty list, adding a running app through the add screen, and
 * removing the app again. After each step it checks how many apps MemorySuAppManager still reports
 * as running. The add screen is built from the intent the white list started for a result, and its
 * result is fed back by hand, so the two activities never run side by side. The helpers lay out a
 * RecyclerView at a fixed 1080×1920 size and then read its rows, because rows exist only after a
 * layout pass.
 */
package com.bravimex.smartassist.features.memoryspeedup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.memoryspeedup.model.AppInfo;
import com.bravimex.smartassist.features.memoryspeedup.support.RunningAppsSupport;
import com.bravimex.smartassist.features.memoryspeedup.utils.MemorySuAppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningAppsSupport.ShadowRunningActivityManager.class)
public class MemorySuWhiteListActivityTest {

    @Test
    public void anAppAddedToTheWhiteListIsListedAndNoLongerStoppedUntilRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RunningAppsSupport.reset();
        RunningAppsSupport.addRunningApp(app, "com.example.game", 2001, 51200);
        RunningAppsSupport.addRunningApp(app, "com.example.news", 2002, 20480);

        MemorySuWhiteListActivity whiteList = Robolectric.buildActivity(MemorySuWhiteListActivity.class).setup().get();
        // With nothing white-listed, the list shows one row holding the empty-state text, which
        // texts reads through its fallback to the empty-text view.
        assertEquals(app.getString(R.string.memory_su_white_list_empty), texts(whiteList, R.id.memory_su_white_list_rev).get(0));

        // add "com.example.game" in the add screen
        shadowOf(whiteList).clickMenuItem(R.id.common_menu);
        Intent addIntent = shadowOf(whiteList).getNextStartedActivityForResult().intent;
        final MemorySuAddWhiteListActivity add = Robolectric.buildActivity(MemorySuAddWhiteListActivity.class, addIntent).setup().get();
        // The add screen loads its app list in the background, so poll until game's row is shown
        // before clicking its check box.
        RunningAppsSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(add, R.id.memory_su_add_white_list_rev).contains("com.example.game");
            }
        });
        row(add, R.id.memory_su_add_white_list_rev, "com.example.game").findViewById(R.id.memory_su_item_check).performClick();
        shadowOf(add).clickMenuItem(R.id.common_menu);
        // The add screen answers with result code 1. receiveResult hands that code and the result
        // intent to the white list under the same request intent.
        assertEquals(1, shadowOf(add).getResultCode());
        shadowOf(whiteList).receiveResult(addIntent, 1, shadowOf(add).getResultIntent());

        assertEquals("com.example.game", texts(whiteList, R.id.memory_su_white_list_rev).get(0));
        // Two apps run; with game white-listed, only news is reported as running.
        assertEquals(1, new MemorySuAppManager(app).getRunningApps().size());

        row(whiteList, R.id.memory_su_white_list_rev, "com.example.game").findViewById(R.id.memory_su_item_remove).performClick();
        assertEquals(app.getString(R.string.memory_su_white_list_empty), texts(whiteList, R.id.memory_su_white_list_rev).get(0));
        // Removing the row empties the list and makes game a running app again, so both count.
        assertEquals(2, new MemorySuAppManager(app).getRunningApps().size());
    }

    /**
     * Runs pending main-thread work so adapter changes land, then forces a measure and layout pass
     * so the RecyclerView's child views match its current data.
     */
    private static RecyclerView layout(Activity activity, int listId) {
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static List<String> texts(Activity activity, int listId) {
        RecyclerView list = layout(activity, listId);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View text = row.findViewById(R.id.memory_su_item_label);
            // A row carries either an item label or, in the empty state, only the empty text;
            // whichever one exists is read.
            result.add(((TextView) (text != null ? text : row.findViewById(R.id.memory_su_empty_text))).getText().toString());
        }
        return result;
    }

    private static View row(Activity activity, int listId, String label) {
        RecyclerView list = layout(activity, listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.memory_su_item_label);
            // contentEquals compares characters whatever CharSequence type the TextView holds.
            if (label.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        // A missing row fails with its label named, instead of leading to a click on nothing.
        throw new AssertionError(label + " not listed");
    }
}
