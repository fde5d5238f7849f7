/*
 * Checks that the phone cooling screen stops the running apps only after its interval has passed
 * since the last cooling, by opening the screen three times on a faked clock. open builds the
 * activity and polls until the background clean task has filled the result card. drawFrames then
 * draws the window and advances the main looper, so the drawing-driven progress, flip, wave and
 * countdown move on. RunningAppsSupport's killed list is static and is not reset between the three
 * opens, so it counts every stop made in the test.
 */
package com.bravimex.smartassist.features.phonecooling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.memoryspeedup.support.RunningAppsSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningAppsSupport.ShadowRunningActivityManager.class)
public class PhoneCoolingActivityTest {

    @Test
    public void coolingStopsTheRunningAppsOnlyOnceItsIntervalHasPassed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starts from an empty killed list and two running apps.
        RunningAppsSupport.reset();
        RunningAppsSupport.addRunningApp(app, "com.example.game", 2001, 51200);
        RunningAppsSupport.addRunningApp(app, "com.example.news", 2002, 20480);

        // just after boot: less than the 2 min interval since the last cooling
        ActivityController<PhoneCoolingActivity> first = open();
        assertEquals(app.getString(R.string.phone_cooling_good_temperature), resultCard(first.get()));
        assertEquals(Collections.emptyList(), RunningAppsSupport.killedPackages());
        // nothing stopped: no card flip, yet the wave still ends in the optimal header
        drawFrames(first.get(), 5);
        assertEquals(View.VISIBLE, first.get().findViewById(R.id.phone_cooling_tvOptimal).getVisibility());
        first.pause().stop().destroy();

        // 121 s is just past the 2 min interval.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(121));
        ActivityController<PhoneCoolingActivity> second = open();
        PhoneCoolingActivity activity = second.get();
        // The plural is chosen for quantity 2 and formatted with 2, one for each stopped app.
        assertEquals(app.getResources().getQuantityString(R.plurals.phone_cooling_result, 2, 2), resultCard(activity));
        // The exact list and order: each of the two apps was stopped once.
        assertEquals(Arrays.asList("com.example.game", "com.example.news"), RunningAppsSupport.killedPackages());

        // as the window draws: progress ring, card flip, wave, then the 30 s countdown
        drawFrames(activity, 5);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_fl_card_back).getVisibility());
        String countDown = ((TextView) activity.findViewById(R.id.phone_cooling_hide_header_result_title)).getText().toString();
        assertTrue(countDown, countDown.matches("Cooling down, \\d+ s left"));
        // 30 more seconds of frames let the countdown run out.
        drawFrames(activity, 30);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.phone_cooling_tvOptimal).getVisibility());
        second.pause().stop().destroy();

        // cooled a moment ago: nothing is stopped again
        ActivityController<PhoneCoolingActivity> third = open();
        assertEquals(app.getString(R.string.phone_cooling_good_temperature), resultCard(third.get()));
        // Still 2: the list is cumulative, and this third open added nothing to it.
        assertEquals(2, RunningAppsSupport.killedPackages().size());
        third.pause().stop().destroy();
    }

    /** Opens the screen and waits for its clean task to fill the result card. */
    private static ActivityController<PhoneCoolingActivity> open() throws Exception {
        ActivityController<PhoneCoolingActivity> controller =
                Robolectric.buildActivity(PhoneCoolingActivity.class).setup();
        // At most 100 polls of 50 ms, about 5 s of real time; idling the looper delivers whatever
        // the task posted back to the main thread. If the card is still empty afterwards, the
        // caller's asserts fail.
        for (int i = 0; i < 100 && resultCard(controller.get()).isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return controller;
    }

    private static String resultCard(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_cleaned_size)).getText().toString();
    }

    private static void drawFrames(Activity activity, int seconds) {
        // An off-screen 1080x1920 canvas lets the decor view be drawn without a display.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        // Ten frames per second: each draw is followed by 100 ms of looper time, so seconds * 10
        // rounds move the clock on by the given number of seconds.
        for (int i = 0; i < seconds * 10; i++) {
            activity.getWindow().getDecorView().draw(canvas);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }
}
