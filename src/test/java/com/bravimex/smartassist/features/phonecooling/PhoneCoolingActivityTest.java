package com.bravimex.smartassist.features.phonecooling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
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

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningAppsSupport.ShadowRunningActivityManager.class)
public class PhoneCoolingActivityTest {

    @Test
    public void coolingStopsTheRunningAppsOnlyOnceItsIntervalHasPassed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RunningAppsSupport.reset();
        RunningAppsSupport.addRunningApp(app, "com.example.game", 2001, 51200);
        RunningAppsSupport.addRunningApp(app, "com.example.news", 2002, 20480);

        // just after boot: less than the 2 min interval since the last cooling
        assertEquals(app.getString(R.string.phone_cooling_good_temperature), cool());
        assertEquals(Collections.emptyList(), RunningAppsSupport.killedPackages());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(121));
        assertEquals(app.getResources().getQuantityString(R.plurals.phone_cooling_result, 2, 2), cool());
        assertEquals(Arrays.asList("com.example.game", "com.example.news"), RunningAppsSupport.killedPackages());

        // cooled a moment ago: nothing is stopped again
        assertEquals(app.getString(R.string.phone_cooling_good_temperature), cool());
        assertEquals(2, RunningAppsSupport.killedPackages().size());
    }

    /** Opens the screen, waits for its clean task and returns the result card's text. */
    private static String cool() throws Exception {
        ActivityController<PhoneCoolingActivity> controller =
                Robolectric.buildActivity(PhoneCoolingActivity.class).setup();
        TextView size = (TextView) controller.get().findViewById(R.id.tv_cleaned_size);
        for (int i = 0; i < 100 && size.getText().length() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        String text = size.getText().toString();
        controller.pause().stop().destroy();
        return text;
    }
}
