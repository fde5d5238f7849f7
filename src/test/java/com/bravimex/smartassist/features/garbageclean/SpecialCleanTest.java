/*
 * Checks the special clean for one app: its cache and junk files are listed, summed and deleted,
 * while its database and unrelated files stay. The package is installed in the shadow package
 * manager and SpecialCleanService is registered with bindable. SpecialCleanCleanMainActivity then
 * opens with the package name and label extras. After the clean button is pressed, the activity
 * finishes and starts the finish screen, titled with the label it was given.
 */
package com.bravimex.smartassist.features.garbageclean;

import static com.bravimex.smartassist.features.garbageclean.CleanTestSupport.bindable;
import static com.bravimex.smartassist.features.garbageclean.CleanTestSupport.layout;
import static com.bravimex.smartassist.features.garbageclean.CleanTestSupport.prepareApp;
import static com.bravimex.smartassist.features.garbageclean.CleanTestSupport.seed;
import static com.bravimex.smartassist.features.garbageclean.CleanTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.garbageclean.module.service.SpecialCleanService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SpecialCleanTest {

    @Test
    public void listsAndCleansTheCacheAndJunkOfOneSocialApp() throws Exception {
        Application app = prepareApp();
        // A bare PackageInfo with only the package name is enough for the package to count as
        // installed.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        bindable(SpecialCleanService.class, Robolectric.buildService(SpecialCleanService.class).create().get());
        // The junk is the cache file (5000 bytes) and the temp file (1000 bytes): 6000 / 1024 =
        // 5.86, shown as 5.9. The 7000-byte database and the download outside the app's folder are
        // not counted.
        File cache = seed("Android/data/com.whatsapp/cache/img.bin", 5000);
        File temp = seed("Android/data/com.whatsapp/files/upload.tmp", 1000);
        File chats = seed("Android/data/com.whatsapp/files/msgstore.db", 7000);
        File other = seed("Download/a.tmp", 3000);

        Intent open = new Intent(app, SpecialCleanCleanMainActivity.class)
                .putExtra("SPECIAL_CLEAN_APP_PACKAGE_NAME", "com.whatsapp")
                .putExtra("SPECIAL_CLEAN_APP_LABEL", "WhatsApp");
        final SpecialCleanCleanMainActivity activity =
                Robolectric.buildActivity(SpecialCleanCleanMainActivity.class, open).setup().get();
        final TextView size = (TextView) activity.findViewById(R.id.cleanup_act_main_suggest_size);
        waitFor(() -> "5.9".equals(size.getText().toString()));

        // Laid out so the rows exist as views when the clean button is pressed.
        layout((RecyclerView) activity.findViewById(R.id.cleanup_act_main_recycler_view));
        activity.findViewById(R.id.cleanup_act_main_btn).performClick();
        // The activity can start finishing before deletion is done, so the wait also checks that
        // the cache file is gone.
        waitFor(() -> activity.isFinishing() && !cache.exists());
        assertFalse(temp.exists());
        assertTrue(chats.exists() && other.exists());
        Intent finish = shadowOf(activity).getNextStartedActivity();
        assertEquals(GarbageCleanFinishAdvActivity.class.getName(), finish.getComponent().getClassName());
        // The label passed in comes back as the finish screen's title.
        assertEquals("WhatsApp", finish.getStringExtra("CleanFinishedTitle"));
    }
}
