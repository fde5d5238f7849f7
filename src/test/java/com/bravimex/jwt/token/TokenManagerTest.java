/*
 * These tests point the shared TokenConfig singleton at a local UpgradeStoreServer over HTTP, with
 * its whitelist and uuid paths, before each test, and stop the server afterwards. The first test
 * expects resolveToken to return a token, write it under key_token in the configuration
 * preferences and return it again. The second test changes the app key and expects null.
 */
package com.bravimex.jwt.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.bravimex.jwt.net.ApiRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.UpgradeStoreServer;

@RunWith(RobolectricTestRunner.class)
public class TokenManagerTest {
    private Application app;
    private UpgradeStoreServer server;
    private TokenConfig config;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new UpgradeStoreServer();
        config = TokenConfig.getInstance();
        config.init(app);
        config.setScheme(ApiRequest.Protocol.HTTP);
        config.setAuthority(server.host());
        config.setPathWhitelist("uploadapk/auth/whitelist");
        config.setPathUuid("uploadapk/auth/uuid");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void whitelistedAppGetsAndStoresAToken() {
        // The test checks only that both calls end in the same stored token, whatever argument is
        // passed.
        String token = TokenManager.getInstance().resolveToken(2);

        assertNotNull(token);
        assertEquals(token, app.getSharedPreferences("com_bravimex_common_configuration", Context.MODE_PRIVATE)
                .getString("key_token", null));
        // the stored token is reused
        assertEquals(token, TokenManager.getInstance().resolveToken(1));
    }

    @Test
    public void appWithAnotherKeyIsRefused() {
        config.setToken("");
        config.setAppKey("not-the-app-key");

        assertNull(TokenManager.getInstance().resolveToken(2));
        // Counting the server log shows that the refusal stops the flow after exactly one
        // whitelist request and before any uuid request.
        assertEquals(1, server.log.stream().filter(l -> l.equals("POST /uploadapk/auth/whitelist")).count());
        assertEquals(0, server.log.stream().filter(l -> l.equals("POST /uploadapk/auth/uuid")).count());
    }
}
