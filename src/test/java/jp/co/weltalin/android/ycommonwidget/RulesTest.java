/*
 * Robolectric tests of a widget's rules for settings, fortune data and cached downloads, built on
 * WidgetTestBase and its ProviderUpdates shadow. PreferenceStore must write each setting both to
 * preferences and to a JSON file on external storage, and announce the change to the service with
 * an Intent listing the changed keys. A fortune counts only when dated today, and a stale cached
 * one is fetched again. CachedLoader must serve from its cache folder until a file is older than
 * the given lifetime.
 */
package jp.co.weltalin.android.ycommonwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.weltalin.android.ycommonwidget.common.FileStorage;
import jp.co.weltalin.android.ycommonwidget.search2.StreamUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTestBase.ProviderUpdates.class)
public class RulesTest extends WidgetTestBase {
    /**
     * Each test appends its own ac value to this URL.
     */
    private static final String FORTUNE = "http://fortune.yahooapis.jp/FortuneWebService/V4/get12astro?appid=ycommonwidget&mode=2&ac=";
    private static final String CHANGED = "jp.co.weltalin.android.ycommonwidget.ACTION_PREFERENCE_CHANGED";

    @Test
    public void settingsGoToPrefsAndFileAndTheChangeReachesTheService() throws Exception {
        // Storage is marked mounted first, and the test then expects the JSON file under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        widgets().bindAppWidgetId(3, provider());
        PreferenceStore store = new PreferenceStore(app());
        store.putString("fortune_setting", "4");
        File file = new File(Environment.getExternalStorageDirectory(), "data/jp.co.weltalin.android.ycommonwidget/ycommonwidget.txt");
        // The file holds JSON with the settings under the "Object" key.
        assertEquals("4", new JSONObject(new String(Files.readAllBytes(file.toPath()))).getJSONObject("Object").getString("fortune_setting"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app()).peekNextStartedService();
        assertEquals(CHANGED, started.getAction());
        // The extra is keyed by the action name and lists only the keys that changed.
        assertEquals(Arrays.asList("fortune_setting"), started.getStringArrayListExtra(CHANGED));
        deliverServices();
        await(() -> requests(FORTUNE.substring(7) + "5") > 0);

        // Passing false leaves the stored value at 4, and putAll on widget_setting below does not
        // announce a change either.
        store.putString("fortune_setting", "7", false);
        assertEquals("4", store.getString("fortune_setting"));
        store.putAll(java.util.Collections.singletonMap("widget_setting", "1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void aFortuneSavedAfterTheWidgetSettingKeepsBothInTheFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStorageDirectory(), "data/jp.co.weltalin.android.ycommonwidget/ycommonwidget.txt");
        placeWidgets();
        // Waiting until placeWidgets has written widget_setting makes the fortune write come
        // second, so it has to keep the earlier key.
        await(() -> file.isFile() && new String(FileStorage.readBytes(file.getPath())).contains("widget_setting"));
        new PreferenceStore(app()).putString("fortune_setting", "4");
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(file.toPath()))).getJSONObject("Object");
        assertEquals("1", saved.getString("widget_setting"));
        assertEquals("4", saved.getString("fortune_setting"));
    }

    @Test
    public void onlyTodaysFortuneCountsAndAStaleCachedOneIsFetchedAgain() throws Exception {
        FortuneEntry today = FortuneParser.parse(new URL(FORTUNE + "3").openStream());
        assertEquals(LocalDate.now().toString(), today.date);
        assertEquals("http://www.weltalin.co.jp/fortune/gemini.html", today.url);
        byte[] old = StreamUtil.readAll(new URL(FORTUNE + "3&date=" + LocalDate.now().minusDays(3)).openStream());
        // A fortune dated three days back parses to null.
        assertNull(FortuneParser.parse(new ByteArrayInputStream(old)));

        // The stale reply is cached under the exact URL the widget will request, so only the date
        // check can reject it.
        new FileCacheStore(app()).write(FORTUNE + "3", "fortune", old);
        new PreferenceStore(app()).putString("fortune_setting", "2");
        int asked = requests(FORTUNE.substring(7) + "3");
        placeWidgets();
        await(() -> (today.totalPoint + "pt").equals(text(1, ViewIds.fortunePointText)));
        // Exactly one more request proves the stale cached copy was not used.
        assertEquals(asked + 1, requests(FORTUNE.substring(7) + "3"));
    }

    @Test
    public void cachedDataIsReusedUntilItExpires() throws Exception {
        String url = "http://www.weltalin.co.jp/widget/terms.html";
        CachedLoader loader = new CachedLoader(app());
        List<Integer> modes = new ArrayList<Integer>();
        loader.listener = (code, u, key, flags, data, mode) -> modes.add(mode);
        int asked = requests("www.weltalin.co.jp/widget/terms.html");
        for (int i = 1; i <= 3; i++) {
            if (i == 3) {
                for (File f : new File(app().getCacheDir(), "pages").listFiles()) {
                    // Only before the third round are the cached files backdated by 120000 ms,
                    // past the 60000 ms lifetime, so that round must fetch again.
                    f.setLastModified(System.currentTimeMillis() - 120000);
                }
            }
            loader.requestLoad(url, "pages", 60000, 0);
            int n = i;
            await(() -> modes.size() == n);
        }
        // The request count below rises by 2 over three rounds, so the two mode-2 rounds are
        // fetches and the mode-3 round is served from the cache.
        assertEquals(Arrays.asList(2, 3, 2), modes);
        assertEquals(asked + 2, requests("www.weltalin.co.jp/widget/terms.html"));
        // The loader is shut down at the end so its work does not carry into later tests.
        loader.shutdown();
    }
}
