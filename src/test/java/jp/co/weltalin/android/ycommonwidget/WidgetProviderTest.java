/*
 * Exercises the home-screen widget provider and its service against LocalServer. Two widgets are
 * placed and drawn, then the test checks the ticker, the refetch of stale topics, the tap targets,
 * the weather retry, the date/clock toggle and the tracking beacons. The ProviderUpdates shadow
 * applies a provider-wide update to every bound widget, so each id's views can be read back.
 * Services started by the provider reach YCommonWidgetService through deliverServices, and results
 * are awaited because the service fetches on other threads.
 */
package jp.co.weltalin.android.ycommonwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import jp.co.weltalin.android.ycommonwidget.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTestBase.ProviderUpdates.class)
public class WidgetProviderTest extends WidgetTestBase {
    /**
     * Stores sign 2 and a place, places widgets 1 and 2, then waits on widget 2. The wait holds
     * until the weather text, a fortune score ending in "pt" and a bitmap weather icon are all
     * drawn.
     */
    private void loadAll() throws Exception {
        new PreferenceStore(app()).putString("fortune_setting", "2");
        setPlace(35.6940, 139.7536);
        placeWidgets();
        await(() -> "Sunny".equals(text(2, ViewIds.weatherText)) && text(2, ViewIds.fortunePointText).endsWith("pt")
                && ((ImageView) widget(2).findViewById(ViewIds.weatherIcon)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void updateBroadcastDrawsEveryWidget() throws Exception {
        loadAll();
        for (int id = 1; id <= 2; id++) {
            // Both ids get the same content. The date is shown as month/day without zero padding,
            // for example 3/5.
            assertEquals(new SimpleDateFormat("M/d").format(new Date()), text(id, ViewIds.datetimeMain));
            assertEquals("Snow expected in the north this weekend", text(id, ViewIds.topicsText));
            assertEquals("Gemini", text(id, ViewIds.fortuneText));
            assertEquals("12", text(id, ViewIds.weatherMaxTemp));
            assertEquals("3", text(id, ViewIds.weatherMinTemp));
            assertEquals(View.VISIBLE, widget(id).findViewById(ViewIds.topicsArea).getVisibility());
        }
    }

    /**
     * Clicks a view on widget 1 and returns the activity intent that the click started.
     */
    private static Intent tap(int viewId) {
        widget(1).findViewById(viewId).performClick();
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void tickerAdvancesAndStaleTopicsAreFetchedAgain() throws Exception {
        loadAll();
        assertNotNull(service.get().timer);
        // Running one PostTimerTask by hand advances the ticker to the next headline without
        // waiting for the timer.
        new PostTimerTask(service.get()).run();
        await(() -> "New rail line opens in Osaka".equals(text(1, ViewIds.topicsText)));
        int feeds = requests("yapi.feeds.yahooapis.jp");
        for (File f : new File(app().getCacheDir(), "topics").listFiles()) {
            // Each cached topics file is backdated by 16 minutes, and the clock is moved on 15
            // minutes. The cache is then stale, so exactly one more feed request follows and the
            // first headline shows again.
            f.setLastModified(System.currentTimeMillis() - 16 * 60000);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        await(() -> requests("yapi.feeds.yahooapis.jp") == feeds + 1 && text(1, ViewIds.topicsText).startsWith("Snow"));
    }

    @Test
    public void tapsOpenTrackedLinksSearchAndSettings() throws Exception {
        loadAll();
        String base = "http://redirect.example/smartphone/app/android/ycomwidget/";
        Intent top = tap(ViewIds.logo);
        assertEquals(Intent.ACTION_VIEW, top.getAction());
        assertEquals(base + "ytop1/brw/*http://www.weltalin.co.jp/", top.getDataString());
        HttpURLConnection c = (HttpURLConnection) new URL(top.getDataString()).openConnection();
        // The redirect is checked without following it: the server answers 302 with the target
        // page as Location.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        assertEquals("http://www.weltalin.co.jp/", c.getHeaderField("Location"));
        assertEquals(base + "topics/brw/*http://www.weltalin.co.jp/news/1001.html", tap(ViewIds.topicsArea).getDataString());
        assertEquals(base + "fortune/brw/*http://www.weltalin.co.jp/fortune/gemini.html", tap(ViewIds.fortuneArea).getDataString());
        // The weather link carries the point as it was passed to setPlace, although setPlace
        // stored the Tokyo-datum values.
        assertEquals(base + "weather/brw/*http://www.weltalin.co.jp/weather/?p=35.6940,139.7536", tap(ViewIds.weatherArea).getDataString());
        assertEquals(SearchActivity.class.getName(), tap(ViewIds.searchBox).getComponent().getClassName());
        assertEquals(YCommonWidgetSettingsActivity.class.getName(), tap(ViewIds.settingButton).getComponent().getClassName());
    }

    @Test
    public void retryFetchesAgainAndDateTapTogglesTheClock() throws Exception {
        setPlace(35.7074, 139.6638); // Nakano: the server has no forecast there
        placeWidgets();
        // The wait holds until a forecast request has been made and widget 1's progress view is no
        // longer visible, which means the failed fetch has settled.
        await(() -> requests("ups.yahooapis.jp/Weather/V1") > 0 && widget(1) != null
                && widget(1).findViewById(ViewIds.weatherProgress).getVisibility() != View.VISIBLE);
        int asked = requests("ups.yahooapis.jp/Weather/V1");
        // The tap starts the service again, so that intent has to be delivered before the extra
        // forecast request can appear.
        widget(1).findViewById(ViewIds.weatherArea).performClick();
        deliverServices();
        await(() -> requests("ups.yahooapis.jp/Weather/V1") == asked + 1);

        widget(1).findViewById(ViewIds.datetimeArea).performClick();
        // Each poll delivers services, because the toggle is handled through the service. The poll
        // ends when the text reads like 09:41, and by then datetime_setting holds "time".
        await(() -> {
            deliverServices();
            return text(1, ViewIds.datetimeMain).matches("\\d\\d:\\d\\d");
        });
        assertEquals("time", new PreferenceStore(app()).getString("datetime_setting"));
    }

    @Test
    public void dailyAndRemovalBeaconsReachTrackingAndTheWidgetIsRecorded() throws Exception {
        String count = "redirect.example/smartphone/app/android/ycomwidget/count/";
        // Counts are taken before acting, so only the requests caused here are compared.
        int daily = requests(count + "daily/ycommonwidget/");
        loadAll();
        PreferenceStore store = new PreferenceStore(app());
        assertEquals("1", store.getString("widget_setting"));
        assertEquals("1.0.0", store.getString("widget_version"));
        // The daily beacon is checked only from 03:00 on. Before that hour the test skips the
        // check.
        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 3) {
            await(() -> requests(count + "daily/ycommonwidget/") == daily + 1);
            assertEquals(new SimpleDateFormat("M/d").format(new Date()), store.getString("date_activeuu"));
        }
        int removed = requests(count + "del/common/");
        // Sending APPWIDGET_DISABLED to the provider must produce one deletion beacon and stop the
        // service.
        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(provider()));
        await(() -> requests(count + "del/common/") == removed + 1);
        assertEquals(YCommonWidgetService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }
}
