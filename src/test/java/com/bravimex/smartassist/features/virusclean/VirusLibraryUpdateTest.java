/*
 * Checks the settings entry that updates the virus library. The update URL property is pointed at
 * a temp file whose list has version 20270101. A click on the preference should then show the
 * update dialog with that version and store it in VirusLibraryInfo. After the active network is
 * removed, a second click should show the no-network dialog and its string instead.
 */
package com.bravimex.smartassist.features.virusclean;

import static com.bravimex.smartassist.features.virusclean.VirusFreezeTestSupport.freshApp;
import static com.bravimex.smartassist.features.virusclean.VirusFreezeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.Preference;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.main.settings.SettingsPreferenceFragment;
import com.bravimex.smartassist.features.main.settings.virusupdate.VirusLibraryInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VirusLibraryUpdateTest {

    /**
     * Clears the property so later tests in the same JVM don't read this temp file's URI.
     */
    @After
    public void tearDown() {
        System.clearProperty("tmsdk.update.url");
    }

    /**
     * Gives an empty string while no fragment with the tag exists, so waitFor keeps polling
     * instead of failing.
     */
    private static String summaryOf(FragmentActivity host, String tag) {
        Fragment dialog = host.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog == null ? "" : ((TextView) dialog.getView().findViewById(R.id.upgrade_virus_dialog_summary)).getText().toString();
    }

    @Test
    public void updateInstallsTheNewerListAndReportsItsVersion_noNetworkDialogSaysSo() throws Exception {
        Context app = freshApp();
        File offered = File.createTempFile("signatures", ".txt");
        FileOutputStream out = new FileOutputStream(offered);
        // The asserts below expect 20270101 from the version line; the one pkg line gives the list
        // a body.
        out.write("version=20270101\npkg|com.example.other|Test.Other|Test entry|\n".getBytes("UTF-8"));
        out.close();
        // toURI gives a file: URI for the temp file.
        System.setProperty("tmsdk.update.url", offered.toURI().toString());

        final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SettingsPreferenceFragment settings = new SettingsPreferenceFragment();
        // The settings screen is a framework fragment, while the dialogs are found in the support
        // fragment manager. commitNow attaches it at once so findPreference works on the next
        // line.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        Preference upgrade = settings.findPreference("key_settings_upgrade_virus_library");

        settings.onPreferenceClick(upgrade);
        // The update runs off the main thread and posts back, so the test waits until the dialog
        // summary shows the new version.
        waitFor(() -> summaryOf(host, "UpgradeVirusDialogFragment").contains("20270101"));
        assertEquals("20270101", VirusLibraryInfo.getVirusLibraryVersion());

        // With no active network info, ConnectivityManager reports no connection, so the second
        // click should take the no-network path.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        settings.onPreferenceClick(upgrade);
        waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("NoNetWorkDialogFragment") != null);
        assertEquals(app.getString(R.string.settings_upgrade_virus_update_no_network), summaryOf(host, "NoNetWorkDialogFragment"));
    }
}
