/*
 * The test walks the app's first two starts in order. It resolves the launcher activity, collects
 * and prints its texts, and confirms the clause. It then builds MainActivity from the intent that
 * click started, waits for the ad configuration to be stored, and reads the feature list and the
 * drawer. Finally it starts the launcher again and expects it to forward to MainActivity after one
 * second of main-looper time. Each screen is read through the same screenTexts helper, which walks
 * the view tree.
 */
package com.bravimex.smartassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.smartassist.features.ads.AdsTestSupport;
import com.bravimex.smartassist.features.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from the launcher activity the manifest declares, as a first-time user, and prints
 * what each screen shows (the README's start command runs this test).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstStartShowsClauseThenMainScreenSecondStartGoesStraightOn() throws Exception {
        // the stand-in ad configuration server, so the home list gets its ad
        AdsTestSupport.startServer();
        Activity launcher = startLauncher();
        List<String> texts = screenTexts(launcher);
        print("launch screen", texts);
        assertTrue(texts.contains(launcher.getString(R.string.privacy_clause)));

        // Robolectric only records the intent this click starts, so MainActivity is built from
        // that intent below.
        launcher.findViewById(R.id.confirm_privacy_clause).performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Waits until the ad request has stored open_screen_ad_id, which the second start relies
        // on.
        AdsTestSupport.waitFor(() -> main.getSharedPreferences("assist_data", 0).contains("open_screen_ad_id"));
        // The pause gives background work time to post its results, and idling the main looper
        // then runs them before the list is read.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        RecyclerView features = (RecyclerView) main.findViewById(R.id.main_menu_list);
        // The list has no real window size in the test, so it is measured and laid out at
        // 1080x4000. Without this, it binds no rows and screenTexts finds nothing.
        features.measure(0, 0);
        features.layout(0, 0, 1080, 4000);
        List<String> featureTexts = screenTexts(features);
        // the ad slot of the home list holds the stand-in ad from the configured order
        assertTrue(featureTexts.toString(), featureTexts.toString().contains("Stand-in ad"));
        print("main screen: feature list", featureTexts);
        assertTrue(featureTexts.contains(main.getString(R.string.menu_memory)));
        assertTrue(featureTexts.contains(main.getString(R.string.menu_virus)));

        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        List<String> drawerTexts = new ArrayList<>();
        // The drawer is not laid out, so each row is made directly from the adapter with no view
        // to reuse.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            drawerTexts.addAll(screenTexts(drawer.getAdapter().getView(i, null, drawer)));
        }
        print("main screen: drawer", drawerTexts);
        assertTrue(drawerTexts.contains(main.getString(R.string.menu_about)));

        // The preferences written during the first run are still there, so this start is not a
        // first-time start.
        Activity second = startLauncher();
        // with an open-screen ad configured the launch screen waits a second before going on
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // A null here would mean the launch screen did not forward within that second.
        Intent again = shadowOf(second).getNextStartedActivity();
        assertNotNull(again);
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        System.out.println("second start: straight to " + again.getComponent().getShortClassName());
    }

    /**
     * The launcher is found through the package manager's MAIN/LAUNCHER query, so the test follows
     * the manifest instead of naming a class. setup() then runs the activity through create, start
     * and resume.
     */
    private static Activity startLauncher() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        // The first match is used. An app with no launcher activity fails here with an index
        // error.
        String name = found.get(0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, launch);
        return controller.setup().get();
    }

    private static List<String> screenTexts(Activity activity) {
        return screenTexts(activity.getWindow().getDecorView());
    }

    /**
     * The walk is depth-first, in child order. A layout holding "A", a hidden "B" and a Button "C"
     * yields [A, C]. Only the view's own visibility is checked, so a visible TextView inside a
     * hidden parent is still collected.
     */
    private static List<String> screenTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(screenTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void print(String title, List<String> texts) {
        System.out.println("== " + title);
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }
}
