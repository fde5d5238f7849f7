package com.bravimex.smartassist.features.ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bravimex.smartassist.features.ads.cmc.networkconfig.AdBaseConfigs;

import java.util.concurrent.Callable;

import stubserver.AdConfigServer;

/** Test support: the local config server and waiting for the app's background requests. */
public class AdsTestSupport {

    /** Starts the stand-in config server, points the app at it and drops the config singletons of earlier tests. */
    public static AdConfigServer startServer() throws Exception {
        AdConfigServer server = new AdConfigServer(0);
        server.useForApp();
        AdBaseConfigs.exit();
        return server;
    }

    /** Points the app at a port where nothing listens. */
    public static void serverDown() throws Exception {
        AdConfigServer server = startServer();
        server.stop();
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }
}
