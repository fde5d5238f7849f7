/*
 * Runs the memory speed-up screen against three fake running apps and checks the process count,
 * which packages get stopped and the hand-off to the finish screen. It then checks that a styled
 * app label still reaches both app lists. setUp clears the shared fake device first, because its
 * lists are static and would otherwise carry apps and kills over from earlier tests. It then gives
 * each app a process id and a PSS size in kB.
 */
package com.bravimex.smartassist.features.memoryspeedup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.SpannedString;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.garbageclean.GarbageCleanFinishAdvActivity;
import com.bravimex.smartassist.features.memoryspeedup.model.AppInfo;
import com.bravimex.smartassist.features.memoryspeedup.support.RunningAppsSupport;
import com.bravimex.smartassist.features.memoryspeedup.utils.MemorySuAppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningAppsSupport.ShadowRunningActivityManager.class)
public class MemorySuMainActivityTest {

    private Context context;

    @Before
    public void setUp() {
        RunningAppsSupport.reset();
        context = RuntimeEnvironment.getApplication();
        // 51200 kB and 20480 kB are what the first test expects freed for game and news. Chat's
        // 10240 kB never counts, because that test white-lists chat.
        RunningAppsSupport.addRunningApp(context, "com.example.game", 2001, 51200);
        RunningAppsSupport.addRunningApp(context, "com.example.news", 2002, 20480);
        RunningAppsSupport.addRunningApp(context, "com.example.chat", 2003, 10240);
    }

    @Test
    public void speedUpStopsTheRunningAppsButNotTheWhiteListedOne() throws Exception {
        AppInfo chat = new AppInfo();
        chat.setPackageName("com.example.chat");
        // The white list is written through a separate manager before the activity exists, so the
        // activity must read it back from shared storage. That leaves only game and news to stop,
        // hence the count of 2.
        new MemorySuAppManager(context).addAppsToWhiteList(Collections.singletonList(chat));

        final MemorySuMainActivity activity = Robolectric.buildActivity(MemorySuMainActivity.class).setup().get();
        final TextView count = (TextView) activity.findViewById(R.id.memory_su_main_act_process_number);
        // The count is filled in after a background scan, so poll until the text is non-empty
        // rather than asserting right after setup.
        RunningAppsSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return count.getText().length() > 0;
            }
        });
        assertEquals("2", count.getText().toString());
        // Gives delayed main-thread work three seconds of looper time to run before the clean
        // button is checked.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);

        TextView clean = (TextView) activity.findViewById(R.id.memory_su_main_act_clean);
        assertTrue(clean.isEnabled());
        // The click stops the apps and opens the finish screen, but only once the delayed
        // main-thread work queued by the click has run, hence the second idle.
        clean.performClick();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);

        // The order follows setUp's insertion order. The list is the shadow's live record of
        // killBackgroundProcesses calls.
        assertEquals(Arrays.asList("com.example.game", "com.example.news"), RunningAppsSupport.killedPackages());
        Intent finish = shadowOf(activity).getNextStartedActivity();
        assertEquals(GarbageCleanFinishAdvActivity.class.getName(), finish.getComponent().getClassName());
        // 50 MB + 20 MB of PSS were freed
        assertEquals((51200L + 20480L) * 1024L, finish.getLongExtra("CleanRubbishesSize", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAppWithAStyledLabelIsListedForStoppingAndForTheWhiteList() {
        // a label that a string resource styles comes back as a Spanned, not a String
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo("com.example.news")
                .applicationInfo.nonLocalizedLabel = new SpannedString("News");
        MemorySuAppManager manager = new MemorySuAppManager(context);

        // getLabel returns a String, so each check passes only when the Spanned label has become
        // the plain text News, in both the running list and the installed list.
        assertTrue(labels(manager.getRunningApps()).contains("News"));
        assertTrue(labels(manager.getInstalledApps()).contains("News"));
    }

    /**
     * Collects the labels in list order so the checks can use contains.
     */
    private static List<String> labels(List<AppInfo> apps) {
        List<String> labels = new ArrayList<>();
        for (AppInfo app : apps) {
            labels.add(app.getLabel());
        }
        return labels;
    }
}
