/*
 * The test installs packages into the shadow package manager and checks AppManager's lists against
 * them: one user app, one user app that is then disabled, and one with FLAG_SYSTEM. Third-party
 * apps should contain only the enabled user app and not the test app itself. All apps should
 * include the system package, and isProtectedPackage should mark only that one. The same manager
 * is then queried after a later install and a deletion, to show that its lists follow package
 * changes.
 */
package com.bravimex.smartassist.common.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bravimex.smartassist.common.util.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    /**
     * The package name is set on both PackageInfo and ApplicationInfo; flags alone decide whether
     * the package counts as a system app.
     */
    private static void install(PackageManager pm, String pkg, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        shadowOf(pm).installPackage(info);
    }

    @Test
    public void thirdPartyAppsLeaveOutProtectedAndFrozenAppsAndFollowInstalls() {
        Application app = RuntimeEnvironment.getApplication();
        AppHelper.init(app);
        PackageManager pm = app.getPackageManager();
        install(pm, "com.example.user", 0);
        install(pm, "com.example.frozen", 0);
        install(pm, "com.example.system", ApplicationInfo.FLAG_SYSTEM);
        // Disabling the package is how the frozen app is made; it stays installed.
        pm.setApplicationEnabledSetting("com.example.frozen", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);

        AppManager manager = AppManager.getInstance();
        assertTrue(manager.getThirdPartyApps().containsKey("com.example.user"));
        assertFalse(manager.getThirdPartyApps().containsKey("com.example.frozen"));
        assertFalse(manager.getThirdPartyApps().containsKey("com.example.system"));
        assertTrue(manager.getAllApps().containsKey("com.example.system"));
        assertTrue(AppManager.isProtectedPackage("com.example.system"));
        assertFalse(AppManager.isProtectedPackage("com.example.user"));

        assertFalse(manager.getThirdPartyApps().containsKey(app.getPackageName()));

        // This is installed after the manager was first queried, so finding it proves the lists
        // are not fixed at first use.
        install(pm, "com.example.late", 0);
        assertTrue(manager.getThirdPartyApps().containsKey("com.example.late"));
        shadowOf(pm).deletePackage("com.example.user");
        assertFalse(manager.getAllApps().containsKey("com.example.user"));
    }
}
