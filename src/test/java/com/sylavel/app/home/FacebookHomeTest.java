/*
 * Runs the Facebook feed on the content page from start to finish. The page's JavaScript bridge
 * first reports that the feed is unavailable, and the launcher shows a login dialog whose confirm
 * button starts the settings screen marked FACEBOOK_LOGIN. Once logged in, the bridge reports
 * available and answers getters that take a post index. Last, FacebookHelper's static feed field
 * is cleared, and a new bridge over a new web view still reads the feed back.
 */
package com.sylavel.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.sylavel.app.home.content.PortraitModeActivity;
import com.sylavel.app.home.content.ShakeWebView;
import com.sylavel.app.home.facebook.FacebookHelper;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Facebook feed on the home's content page: its bridge asks for login, then gets the posts. */
@RunWith(RobolectricTestRunner.class)
public class FacebookHomeTest extends LauncherTestBase {
    @Test
    public void contentPageAsksForLoginThenGetsTheFeedThroughItsBridge() throws Exception {
        MLauncher home = SettingsTest.launcher();
        MLauncherApplication app = (MLauncherApplication) home.getApplication();
        // Building PortraitModeActivity sets up the application's content web views, so
        // getWebView(0) returns the first page.
        Robolectric.buildActivity(PortraitModeActivity.class, new Intent(home, PortraitModeActivity.class)).setup();
        ShakeWebView page = app.getWebView(0);
        // The bridge is the object registered on the page under the name VIKINI_WEBVIEW, so the
        // test calls exactly what the page's script would.
        ShakeWebView.ShakeWebViewInterface bridge = (ShakeWebView.ShakeWebViewInterface) shadowOf(page).getJavascriptInterface("VIKINI_WEBVIEW");
        // The user agreed earlier to the content page using the network.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("3g_checkbox_preference", true).commit();

        fromPage(() -> bridge.initFaceBookHome());
        // Before login, the bridge tells the page by loading a javascript: URL that calls
        // sendToActionScript with 'unavailable'.
        assertEquals("javascript:sendToActionScript('FaceBookHome', 'unavailable')", shadowOf(page).getLastLoadedUrl());
        Dialog login = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.dialog_txt_facebook), ((android.widget.TextView) login.findViewById(R.id.dialog_message)).getText().toString());
        // Confirming the login dialog starts PreferenceSettings with FROM set to FACEBOOK_LOGIN;
        // building that activity from the same intent completes the login, as isLoggedIn shows.
        login.findViewById(R.id.dialog_positive).performClick();
        Intent toSettings = shadowOf(home).getNextStartedActivity();
        assertEquals("FACEBOOK_LOGIN", toSettings.getStringExtra("FROM"));
        Robolectric.buildActivity(PreferenceSettings.class, toSettings).setup();
        assertTrue(home.getFacebookManager().isLoggedIn());

        bridge.initFaceBookHome();
        // The feed does not arrive at once, so await polls until the page has been sent
        // 'available'.
        SettingsTest.await(() -> "javascript:sendToActionScript('FaceBookHome', 'available')".equals(shadowOf(page).getLastLoadedUrl()));
        assertEquals("Mina Park", bridge.getFBUserName(0));
        assertEquals("First snow of the year in Seoul!", bridge.getFBMessage(0));
        assertEquals("http://photos.example/hphotos/401234567890123_n.jpg", bridge.getFBPicture(0));
        assertEquals("http://graph.facebook.com/100001234567890/picture", bridge.getFBUserPicture(0));
        // Likes and comments come back as counts for post 0: 2 likes and 1 comment.
        assertEquals(2, bridge.getFBLikes(0));
        assertEquals(1, bridge.getFBComments(0));
        // The third post has only a story and a picture; the fourth only a story, so it is left out.
        assertEquals("Aiko Sato added 3 new photos.", bridge.getFBMessage(2));
        assertEquals("Coffee with friends at the new place downtown.", bridge.getFBMessage(3));
        // Index 4 has no kept post, and the name getter gives an empty string for it.
        assertEquals("", bridge.getFBUserName(4));

        // A new process reads the feed back from where it was saved.
        Field held = FacebookHelper.class.getDeclaredField("feed");
        held.setAccessible(true);
        held.set(null, null);
        assertEquals("Jun Lee", new ShakeWebView.ShakeWebViewInterface(new ShakeWebView(home)).getFBUserName(1));
    }
}
