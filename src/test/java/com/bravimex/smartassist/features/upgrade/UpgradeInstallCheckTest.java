/*
 * Hands InstallManager a downloaded file that does not pass its checks, and expects the install to
 * be refused and the file deleted. The test writes the file at the path ApkStorage gives for the
 * item, enqueues the install with a listener, and polls until onFinished has run.
 */
package com.bravimex.smartassist.features.upgrade;

import static com.bravimex.smartassist.features.upgrade.UpgradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.bravimex.smartassist.features.upgrade.core.data.ApkStorage;
import com.bravimex.smartassist.features.upgrade.core.download.TaskListener;
import com.bravimex.smartassist.features.upgrade.core.install.InstallManager;
import com.bravimex.smartassist.features.upgrade.ui.model.UpgradeInfo2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/**
 * In a class of its own (so a JVM of its own): the refusal toast is shown on the install thread,
 * which Robolectric cannot do, and that ends the thread that later installs in the JVM need.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeInstallCheckTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = UpgradeTestSupport.setUp();
    }

    @Test
    public void corruptedDownloadIsDeletedInsteadOfInstalled() throws Exception {
        UpgradeInfo2 item = new UpgradeInfo2();
        item.setTitle("com.example.notes");
        item.setUrl("com.example.notes");
        item.setFileSize(12);
        item.setReleaseDate("0123456789abcdef0123456789abcdef");
        File apk = ApkStorage.getStorageFile(item);
        // 4096 zero bytes, unlike the 12-byte size set on the item.
        Files.write(apk.toPath(), new byte[4096]);
        // Stays null until onFinished runs; waitFor polls for that change.
        final AtomicReference<String> finished = new AtomicReference<>();

        InstallManager.getInstance().enqueueInstall(item, new TaskListener() {
            public void onSizeChanged(long size) { }
            public void onProgress(long current, long total) { }
            public void onStatusChanged(int status) { }
            // Both flags go into one string, so a single set marks the end and a single assert
            // checks both.
            public void onFinished(boolean ok, boolean fileNotExist) {
                finished.set(ok + "/" + fileNotExist);
            }
        }, app);

        waitFor("the install result", () -> finished.get() != null);
        // ok is false and fileNotExist is true.
        assertEquals("false/true", finished.get());
        // The refused file is removed from storage.
        assertFalse(apk.exists());
    }

}
