/*
 * Tests the settings screen: the Facebook button logging in and out, and the version check that
 * enables the update preference. The static helpers are shared: launcher() and settings() start
 * the home and settings activities, idle() runs the main looper 200 ms, await() polls a condition,
 * and click() taps a view between idles. SettingsDefaultHomeTest calls these helpers too.
 */
package com.sylavel.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The settings screen: Facebook login and logout, and the version check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends LauncherTestBase {
    /** The home screen as Android starts it; the settings screen is opened from it. */
    static MLauncher launcher() {
        // setup() takes the activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(MLauncher.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
    }

    static PreferenceSettings settings(Intent intent) {
        // The home screen is started before the settings screen; the Facebook test reads the
        // launcher back from the application.
        launcher();
        PreferenceSettings settings = Robolectric.buildActivity(PreferenceSettings.class, intent).setup().get();
        // Lets posted work on the main looper run, including its delayed messages up to 200 ms.
        idle();
        return settings;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms for at most 10 seconds and returns quietly on timeout, so the caller's
        // next assert is what fails.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Clicks the view as a finger would, after the screen has laid it out. */
    static View click(Activity activity, int id) {
        idle();
        View view = activity.findViewById(id);
        // Fails on a disabled view, where a silent click would otherwise do nothing.
        assertTrue(view.isEnabled());
        view.performClick();
        idle();
        return view;
    }

    static SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    @Test
    public void facebookButtonLogsInAndThenOut() {
        PreferenceSettings settings = settings(new Intent());
        MLauncher home = ((MLauncherApplication) settings.getApplication()).getLauncher();
        // The first click logs in: a toast, a logged-in manager, a token under
        // "facebook-credentials" and the summary "login".
        click(settings, R.id.facebook_login_btn);
        assertEquals("faceBookLogin!", ShadowToast.getTextOfLatestToast());
        assertTrue(home.getFacebookManager().isLoggedIn());
        assertTrue(prefs("facebook-credentials").getString("access_token", null) != null);
        assertEquals("login", settings.findPreference("facebook_login").getSummary());
        // Right after the second click the returned button still reads the logout label, while the
        // logout itself has already happened.
        assertEquals(settings.getString(R.string.pref_button_facebook_logout), ((TextView) click(settings, R.id.facebook_login_btn)).getText().toString());
        assertEquals("faceBookLogout!", ShadowToast.getTextOfLatestToast());
        assertFalse(home.getFacebookManager().isLoggedIn());
        assertNull(prefs("facebook-credentials").getString("access_token", null));
        assertEquals("logout", settings.findPreference("facebook_login").getSummary());
        idle();
        // After a further idle the button reads the login label again.
        assertEquals(settings.getString(R.string.pref_button_facebook_login), ((TextView) settings.findViewById(R.id.facebook_login_btn)).getText().toString());
    }

    @Test
    public void versionCheckOffersTheNewerVersionOfTheMarketPage() throws Exception {
        PreferenceSettings settings = settings(new Intent());
        // The preference becomes enabled once a newer version has been found; the check runs off
        // the main thread, hence the polling.
        await(() -> settings.findPreference("mlauncher_version").isEnabled());
        // The found version is stored under app_update_version in MLauncher_Other.
        assertEquals("1.7.1", prefs("MLauncher_Other").getString("app_update_version", null));
        assertEquals(settings.getString(R.string.preference_toast_new_version), ShadowToast.getTextOfLatestToast());
        click(settings, R.id.update_mLauncher);
        assertEquals(Uri.parse("market://details?id=com.sylavel.app.home"), shadowOf(settings).getNextStartedActivity().getData());
    }

    /**
     * Calls the version callback directly, with no network, and reports whether the update
     * preference ended up enabled.
     */
    private static boolean offered(PreferenceSettings settings, String remoteVersion) {
        settings.onVersionChecked(remoteVersion);
        return settings.findPreference("mlauncher_version").isEnabled();
    }

    @Test
    public void versionsCompareByNumberPartAndAKnownNewerOneIsOfferedOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
            // Both Wi-Fi and mobile are marked disconnected, so the screen opens with the update
            // preference disabled.
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        PreferenceSettings settings = settings(new Intent());
        assertFalse(settings.findPreference("mlauncher_version").isEnabled());
        assertFalse(offered(settings, "1.7.0"));
        assertFalse(offered(settings, "1.6.9"));
        // A null version offers nothing and stores nothing.
        assertFalse(offered(settings, null));
        assertNull(prefs("MLauncher_Other").getString("app_update_version", null));
        // Versions are compared number by number: the second part 10 exceeds 7, whereas compared
        // as text "1.10.0" would sort below "1.7.0".
        assertTrue(offered(settings, "1.10.0"));
        assertEquals("1.10.0", prefs("MLauncher_Other").getString("app_update_version", null));
        // A newly opened screen, still offline, enables the preference from the stored version
        // alone.
        assertTrue(settings(new Intent()).findPreference("mlauncher_version").isEnabled());
    }

    @Test
    public void theScreenOpensAndChecksTheVersionOnADeviceWithoutWifi() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null network info for Wi-Fi stands for a device without Wi-Fi; the screen must still
        // open and complete the check.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        PreferenceSettings settings = settings(new Intent());
        await(() -> settings.findPreference("mlauncher_version").isEnabled());
        assertEquals("1.7.1", prefs("MLauncher_Other").getString("app_update_version", null));
    }
}
