/*
 * Robolectric round-trip tests of main-screen features. Settings changed through the preference
 * listeners are read back with SettingsKeyUtils. A date-change broadcast posts the reminders of
 * the current weekday. Two content providers are queried with call(). FunHub's JavaScript bridge
 * opens a store page or an installed game, the drawer's feedback entry starts a mail intent, and
 * the debug screens open and set the clean-up interval. setUp marks the privacy agreement as
 * accepted before each test.
 */
package com.bravimex.smartassist.features.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.cleanup.util.CleanupConstants;
import com.bravimex.smartassist.features.debug.AdConfigsActivity;
import com.bravimex.smartassist.features.debug.CleanUpDebugActivity;
import com.bravimex.smartassist.features.debug.DebugMainActivity;
import com.bravimex.smartassist.features.main.menu.MenuInfoParser.AdInfo;
import com.bravimex.smartassist.features.main.privacyclause.PrivacyAgreement;
import com.bravimex.smartassist.features.main.settings.SettingsActivity;
import com.bravimex.smartassist.features.main.settings.SettingsKeyUtils;
import com.bravimex.smartassist.features.virusclean.ScannerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PrivacyAgreement.setAgreementAccepted(app, true);
    }

    @Test
    public void eachSettingChangedOnTheScreenIsReadBackByItsUser() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The settings screen's PreferenceFragment sits in android.R.id.content.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(android.R.id.content);
        // List preferences take string values and the switch takes a boolean, as the matching
        // readers return.
        change(fragment, "key_settings_garbageclean_size", "2");
        change(fragment, "key_settings_garbageclean_residue_storage", "30");
        change(fragment, "key_settings_intelligent_acceleration", false);
        change(fragment, "key_settings_remaining_memory_percentage", "30");

        assertEquals("2", SettingsKeyUtils.getGarbageSizeSetting(app));
        assertEquals("30", SettingsKeyUtils.getResidueStorageSetting(app));
        assertFalse(SettingsKeyUtils.isIntelligentAccelerationEnabled(app));
        assertEquals("30", SettingsKeyUtils.getRemainingMemoryPercentageSetting(app));
    }

    private static void change(PreferenceFragment fragment, String key, Object value) {
        Preference preference = fragment.findPreference(key);
        // The listener is called directly, not through the Preference, so the values read back
        // afterwards must have been stored by the listener itself; it must also return true.
        assertTrue(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value));
    }

    /** The reminders follow the real date: the virus one on Sundays, the one-tap one on Tuesdays and Thursdays. */
    @Test
    public void dateChangePostsTheRemindersOfTheDay() throws Exception {
        // The expected count follows the real date: Sunday gives 1, Tuesday or Thursday gives 1,
        // and any other day gives 0.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        int expected = (day == Calendar.SUNDAY ? 1 : 0)
                + (day == Calendar.TUESDAY || day == Calendar.THURSDAY ? 1 : 0);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // the receiver posts from a thread of its own
        for (int i = 0; i < 100 && shadowOf(manager).size() < expected; i++) {
            Thread.sleep(100);
        }
        // An extra half second catches any surplus posts before the exact count is checked.
        Thread.sleep(500);
        assertEquals(expected, shadowOf(manager).size());
        if (day == Calendar.SUNDAY) {
            // On Sunday the only notification is the virus reminder, and its content intent opens
            // ScannerActivity.
            Intent open = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
            assertEquals(ScannerActivity.class.getName(), open.getComponent().getClassName());
        }
        // once a day only
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // A second later the count is unchanged, so a time change does not post the reminders
        // again.
        Thread.sleep(1000);
        assertEquals(expected, shadowOf(manager).size());
    }

    @Test
    public void providersAnswerWhatIsStored() {
        SettingsKeyUtils.setIntelligentAccelerationEnabled(app, true);
        // The values go into the default preferences file, named after the package with a
        // "_preferences" suffix.
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
                .putBoolean("key_settings_intelligent_freezing_auto", true)
                .putString("key_settings_applications_not_used_time", "2").commit();
        // getAutoFreezeState reports the stored freeze switch as "state" and the unused-time
        // choice as "monthPeriod".
        Bundle state = app.getContentResolver().call(Uri.parse("content://com.bravimex.smartassist.connectcore"),
                "getAutoFreezeState", null, null);
        assertTrue(state.getBoolean("state"));
        assertEquals("2", state.getString("monthPeriod"));
        assertEquals(app.getPackageName(), app.getContentResolver().call(
                Uri.parse("content://com.bravimex.smartassist.connectcore"), "getSkinPackage", null, null)
                .getString("skinPkg"));

        Uri log = Uri.parse("content://com.bravimex.smartassist.log");
        // From uid 12345, setDebug has no effect that getDebug reports, since getDebug returns
        // null for this uid.
        ShadowBinder.setCallingUid(12345);
        app.getContentResolver().call(log, "setDebug", "false", null);
        assertNull(app.getContentResolver().call(log, "getDebug", null, null));
        // 1000 is Android's system uid; from it setDebug takes effect and getDebug returns the
        // stored value under "result".
        ShadowBinder.setCallingUid(1000);
        app.getContentResolver().call(log, "setDebug", "false", null);
        assertFalse(app.getContentResolver().call(log, "getDebug", null, null).getBoolean("result"));
        app.getContentResolver().call(log, "setDebug", "true", null);
        assertTrue(app.getContentResolver().call(log, "getDebug", null, null).getBoolean("result"));
    }

    @Test
    public void funHubStartRequestReachesFreezerReceiverWhichOpensTheGame() throws Exception {
        FunHubActivity funHub = Robolectric.buildActivity(FunHubActivity.class).setup().get();
        WebView page = (WebView) ((ViewGroup) funHub.findViewById(R.id.web_funhub)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("file:///android_asset/FunHub/game.html?"));

        // what the page's script calls when a game is tapped: the store page first, the game once installed
        Object control = shadowOf(page).getJavascriptInterface("control");
        // The bridge object's class is not visible here, so its method is found and invoked by
        // reflection; with the game not installed, the tap opens the store URL.
        control.getClass().getMethod("onTapFunHub", String.class, String.class).invoke(control, "https://play.example/game", "puzzle");
        assertEquals("https://play.example/game", shadowOf(app).getNextStartedActivity().getDataString());
        PackageInfo game = new PackageInfo();
        game.packageName = "com.bravimex.ufogames";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        shadowOf(app.getPackageManager()).installPackage(game);
        // Once the game package is installed, the same tap opens the game with a FunHub details
        // URI naming the game id.
        control.getClass().getMethod("onTapFunHub", String.class, String.class).invoke(control, "https://play.example/game", "puzzle");
        // Idling lets the launch run before the next started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("com.bravimex.ufogames", open.getPackage());
        assertEquals("FunHub://details?id=puzzle", open.getDataString());
    }

    @Test
    public void feedbackPageLoadsAndTheDrawerEntrySendsMail() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        WebView page = (WebView) ((ViewGroup) feedback.findViewById(R.id.web_feedback)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("file:///android_asset/feedback/index.html?userId="));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Activities that MainActivity started during setup are cleared, so the next one read is
        // the mail intent.
        shadowOf(app).clearNextStartedActivities();
        // the mail is debounced for a second of uptime
        SystemClock.sleep(1000);
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Drawer items are matched by their event id, and each match is clicked through its
            // list_item view.
            if ("FEEDBACK".equals(((AdInfo) drawer.getAdapter().getItem(i)).getEventId())) {
                drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.list_item).performClick();
            }
        }
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@feedback.example", mail.getDataString());
    }

    @Test
    public void debugScreensOpenAndSetTheCleanUpIntervals() {
        DebugMainActivity debug = Robolectric.buildActivity(DebugMainActivity.class).setup().get();
        // Each debug button must start its matching screen.
        debug.findViewById(R.id.debug_ad_btn).performClick();
        assertEquals(AdConfigsActivity.class.getName(), shadowOf(debug).getNextStartedActivity().getComponent().getClassName());
        debug.findViewById(R.id.debug_clean_up_btn).performClick();
        assertEquals(CleanUpDebugActivity.class.getName(), shadowOf(debug).getNextStartedActivity().getComponent().getClassName());

        CleanUpDebugActivity intervals = Robolectric.buildActivity(CleanUpDebugActivity.class).setup().get();
        ((EditText) intervals.findViewById(R.id.notify_time)).setText("5");
        intervals.findViewById(R.id.debug_clean_confirm).performClick();
        assertEquals(5 * 60 * 1000L, CleanupConstants.Intervals.scanIntervalMillis);
    }
}
