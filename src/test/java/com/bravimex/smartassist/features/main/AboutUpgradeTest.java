/*
 * setUp starts an UpgradeStoreServer and calls useForApp on it, grants
 * AppHelper.UPGRADE_PERMISSIONS and allows package installs, all before any activity is built;
 * tearDown stops the server. One test keeps the package's default version and expects an offer of
 * 2.0 that ends in an installer intent for the downloaded file. The other sets the version code to
 * 2 and expects the up-to-date toast.
 */
package com.bravimex.smartassist.features.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.common.util.AppHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import stubserver.UpgradeStoreServer;

/** About's self-upgrade check against the stand-in upgrade server (catalogue "self": version 2). */
@RunWith(RobolectricTestRunner.class)
public class AboutUpgradeTest {
    private Application app;
    private UpgradeStoreServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new UpgradeStoreServer();
        server.useForApp();
        shadowOf(app).grantPermissions(AppHelper.UPGRADE_PERMISSIONS);
        // Package installs are allowed so that the install step is not held back for this
        // permission.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.btn_update).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The offer dialog's message must name version 2.0, as served by the server.
        assertTrue(shadowOf(offer).getMessage().toString().contains("2.0"));

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The download is saved as upgrade/<version>.apk under the external files dir and must
        // match the stub APK byte for byte.
        File apk = new File(app.getExternalFilesDir(null), "upgrade/2.0.apk");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/upgrade/smartassist.apk")), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void sameVersionSaysUpToDate() throws Exception {
        // Version code 2 equals the server's version, so the check answers with the newest-version
        // toast instead of an offer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(2);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.btn_update).performClick();
        waitFor(() -> app.getString(R.string.about_check_newest).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(ShadowToast.getLatestToast());
    }

    /**
     * Unlike GuardSupport.waitFor, this version idles the looper without moving its clock and
     * polls up to 600 times at 50 ms each, about 30 s. It then asserts once more, so success on
     * the last check still passes.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.call());
    }
}
