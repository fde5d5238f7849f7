package com.bravimex.smartassist.features.phonecooling;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.memoryspeedup.support.RunningAppsSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningAppsSupport.ShadowRunningActivityManager.class)
public class ScratchOmcTest {
    @Test
    public void scratch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RunningAppsSupport.reset();
        RunningAppsSupport.addRunningApp(app, "com.example.game", 2001, 51200);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(121));
        PhoneCoolingActivity a = Robolectric.buildActivity(PhoneCoolingActivity.class).setup().get();
        for (int i = 0; i < 80; i++) {
            Thread.sleep(50);
            for (int f = 0; f < 10; f++) {
                a.getWindow().getDecorView().draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888)));
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
            if (i % 10 == 0) System.out.println("SCRATCH " + i + " size=" + ((TextView) a.findViewById(R.id.tv_cleaned_size)).getText()
                + " back=" + a.findViewById(R.id.main_fl_card_back).getVisibility()
                + " header=" + a.findViewById(R.id.phone_cooling_hide_header).getVisibility()
                + " title=" + ((TextView) a.findViewById(R.id.phone_cooling_hide_header_result_title)).getText()
                + " optimal=" + a.findViewById(R.id.phone_cooling_tvOptimal).getVisibility()
                + " w=" + a.findViewById(R.id.round_progress_bar).getWidth() + " rv=" + ((com.bravimex.smartassist.features.phonecooling.anim.RoundProgressBar) a.findViewById(R.id.round_progress_bar)).getValue());
        }
    }
}
