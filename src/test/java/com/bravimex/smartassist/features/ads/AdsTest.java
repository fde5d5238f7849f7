/*
 * Each test starts AdConfigServer through AdsTestSupport, so the app fetches its ad configuration
 * from it, and waits on background requests with AdsTestSupport.waitFor. The tests cover the
 * finish page's slot with and without a reachable server, a placement whose config has no order
 * list, the values stored from a fetched config, the pop-up's rate and frequency rules, and a
 * local feature card that needs no server. tearDown stops any server and calls AdBaseConfigs.exit,
 * so one test's fetched config does not reach the next.
 */
package com.bravimex.smartassist.features.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.ads.cmc.networkconfig.AdBaseConfigs;
import com.bravimex.smartassist.features.ads.cmc.networkconfig.AdNWConfigs;
import com.bravimex.smartassist.features.ads.model.AdConfigs;
import com.bravimex.smartassist.features.ads.ui.AdLoader2;
import com.bravimex.smartassist.features.ads.ui.AdvLocalAdvView;
import com.bravimex.smartassist.features.ads.ui.InterstitialAdHelper;
import com.bravimex.smartassist.features.ads.utils.AdUtils;
import com.bravimex.smartassist.features.garbageclean.GarbageCleanFinishAdvActivity;
import com.bravimex.smartassist.features.main.MainApplication;
import com.bravimex.smartassist.features.main.NativeAdShowActivity;
import com.bravimex.smartassist.features.main.menu.MenuInfoParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AdConfigServer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * This stays null in tests that start no server, which is why tearDown checks it.
     */
    private AdConfigServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        AdBaseConfigs.exit();
    }

    /**
     * Builds the clean-up finish page with an explicit intent and no extras, through setup.
     */
    private Activity openFinishPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GarbageCleanFinishAdvActivity.class);
        return Robolectric.buildActivity(GarbageCleanFinishAdvActivity.class, intent).setup().get();
    }

    @Test
    public void finishPageSlotShowsTheFirstAdOfTheConfiguredOrder() throws Exception {
        server = AdsTestSupport.startServer();
        Activity page = openFinishPage();
        final ViewGroup slot = page.findViewById(R.id.cleanup_finish_adv_network);
        // The slot fills asynchronously; its first child means an ad view was added.
        AdsTestSupport.waitFor(() -> slot.getChildCount() > 0);

        // Both texts come from the first entry of the server's order for this slot.
        assertEquals("Stand-in ad", ((TextView) slot.findViewById(R.id.ads_title)).getText().toString());
        assertEquals("Stand-in", ((TextView) slot.findViewById(R.id.ads_action_btn)).getText().toString());
    }

    @Test
    public void serverDownLeavesTheFinishPageOpenWithoutAds() throws Exception {
        // serverDown starts and stops its own server, so the field stays null and the app points
        // at a closed port.
        AdsTestSupport.serverDown();
        Activity page = openFinishPage();
        // a second slot on the page: the config answer reaches both loaders at once
        final boolean[] state = new boolean[2];
        AdLoader2 probe = new AdLoader2(page);
        probe.setStateListener(new AdLoader2.AdStateListener() {
            @Override public void onAdSuccess() { state[0] = true; }
            @Override public void onAdFailed() { state[1] = true; }
        });
        // waitFor ends as soon as either listener flag is set, so the assertion below tells
        // failure from success.
        probe.loadConfigs();
        AdsTestSupport.waitFor(() -> state[0] || state[1]);

        assertTrue(state[1]);
        assertFalse(page.isFinishing());
        assertEquals(0, ((ViewGroup) page.findViewById(R.id.cleanup_finish_adv_network)).getChildCount());
        // No config arrived, so nothing was stored. In the fetched-config test, the same key is
        // filled.
        assertFalse(page.getSharedPreferences("assist_data", Context.MODE_PRIVATE).contains("pop_ad_rates"));
    }

    @Test
    public void sceneWithoutAnOrderListInTheConfigReportsAFailure() throws Exception {
        server = AdsTestSupport.startServer();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] failed = new boolean[1];
        // The config for SUPER_POWER has no order list. The test passes only if onAdFailed runs,
        // since waitFor asserts on timeout.
        AdLoader2 loader = new AdLoader2(host, AdPlacement.SUPER_POWER);
        loader.setStateListener(new AdLoader2.AdStateListener() {
            @Override public void onAdSuccess() { }
            @Override public void onAdFailed() { failed[0] = true; }
        });
        loader.loadConfigs();
        AdsTestSupport.waitFor(() -> failed[0]);
    }

    @Test
    public void fetchedConfigIsStoredForThePopUpAndOpenScreenRules() throws Exception {
        server = AdsTestSupport.startServer();
        Context app = RuntimeEnvironment.getApplication();
        final Object[] answer = new Object[2];
        // The callback gets the data and where it came from; a non-null type marks that it ran.
        AdNWConfigs.getNWConfigs(app, AdConfigs.class, (data, type) -> { answer[0] = data; answer[1] = type; });
        AdsTestSupport.waitFor(() -> answer[1] != null);

        // fromNetwork shows the answer came from the server rather than from stored values.
        assertEquals(AdBaseConfigs.ValueType.fromNetwork, answer[1]);
        assertTrue(((AdConfigs) answer[0]).getIsShowAds().isValue());
        SharedPreferences sp = app.getSharedPreferences("assist_data", Context.MODE_PRIVATE);
        // These stored values are what the pop-up test below reads as rate 1 and frequency 30.
        assertEquals(1f, sp.getFloat("pop_ad_rates", 0f), 0f);
        assertEquals(30L, sp.getLong("pop_ad_frequency", 0L));
        assertEquals("standin-open-screen", AdUtils.getOpenScreenAdId(app));
        assertEquals("standin-gdt", AdUtils.getGdtAppId(app));
    }

    /** Loads the pop-up ad through the helper, as the finish pages do. */
    private InterstitialAdHelper loadPopUp(Activity host) throws Exception {
        // The loaded pop-up ad is kept on the application, so waiting for getNativeAd shows
        // loading finished.
        final MainApplication app = (MainApplication) host.getApplication();
        InterstitialAdHelper helper = new InterstitialAdHelper(host);
        helper.createInterstitialAd().loadConfigs();
        AdsTestSupport.waitFor(() -> app.getNativeAd() != null);
        return helper;
    }

    @Test
    public void popUpOpensWhenTheConfigAllowsAndThenWaitsForItsFrequency() throws Exception {
        server = AdsTestSupport.startServer();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAdHelper helper = loadPopUp(host);

        // With rate 1, the first call opens NativeAdShowActivity with the fetched ad.
        helper.showNativeAd();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(NativeAdShowActivity.class.getName(), started.getComponent().getClassName());
        Activity popUp = Robolectric.buildActivity(NativeAdShowActivity.class, started).setup().get();
        assertEquals("Stand-in ad", ((TextView) popUp.findViewById(R.id.app_name_install)).getText().toString());

        // Called again at once, the frequency has not yet passed, so no activity starts and the
        // host finishes instead.
        helper.showNativeAd();
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(host.isFinishing());
    }

    @Test
    public void popUpStaysClosedWhenTheConfigRateIsZero() throws Exception {
        server = AdsTestSupport.startServer();
        // The country is set before loading, so the config the helper fetches carries a rate of
        // zero.
        server.setCountry("de");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAdHelper helper = loadPopUp(host);

        helper.showNativeAd();
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(host.isFinishing());
    }

    @Test
    public void localCardOpensItsFeature() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The card is built directly from an AdInfo, so no server is involved.
        AdvLocalAdvView card = new AdvLocalAdvView(host);
        MenuInfoParser.AdInfo info = new MenuInfoParser.AdInfo();
        info.setEventId("MEMORY_SPEED_UP");
        info.setComponentName("com.bravimex.smartassist/.features.memoryspeedup.MemorySuMainActivity");
        card.setAdvType(info);

        // The title comes from the event id's string, not from the component.
        assertEquals(host.getString(R.string.memory_su_memory_speed_up),
                ((TextView) card.findViewById(R.id.adv_local_title)).getText().toString());
        card.performClick();
        assertEquals("com.bravimex.smartassist.features.memoryspeedup.MemorySuMainActivity",
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
