/*
 * Drives the widget's screens under Robolectric: the configure screen, the settings screen, the
 * place search with paging, the soft keys shown for a twelve-key keypad, and the home-screen
 * shortcut offer. Each test builds an activity and acts on its views or on the latest alert
 * dialog. It then checks the stored preferences, the started or broadcast intents, or whether the
 * activity is finishing. Steps that reach the network or write to the database finish on other
 * threads, so the tests poll with await, which idles the main looper between checks, instead of
 * asserting at once.
 */
package jp.co.weltalin.android.ycommonwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.provider.Browser;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.weltalin.android.ycommonwidget.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class ScreensTest extends WidgetTestBase {
    /**
     * Robolectric records each dialog that is shown, and this returns the most recent one. It is
     * cast to AlertDialog so that its buttons can be fetched, and it is null before any dialog has
     * appeared.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Presses a button of the latest dialog, where which is a DialogInterface.BUTTON_* constant.
     * It then runs the tasks queued on the main looper, so that work the click handler posted has
     * run before the test checks its effect.
     */
    private static void click(int which) {
        dialog().getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Opens the place search screen and submits a query as the keyboard would: the text goes into
     * the box, then an ENTER key-up is dispatched to it. The tests rely on the search starting
     * from that key-up alone. Results arrive later, so callers await them.
     */
    private static YCommonWidgetSettingsGeoActivity search(String query) throws Exception {
        YCommonWidgetSettingsGeoActivity geo = Robolectric.buildActivity(YCommonWidgetSettingsGeoActivity.class).setup().get();
        EditText box = (EditText) geo.findViewById(ViewIds.a);
        box.setText(query);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        return geo;
    }

    @Test
    public void configureReturnsTheWidgetIdOrShowsTheDisabledDialog() {
        // Widget id 7 is passed in. With the provider enabled, the screen must finish at once with
        // RESULT_OK and echo 7 back under the same appWidgetId key.
        Intent intent = new Intent(app(), YCommonWidgetConfigerActivity.class).putExtra("appWidgetId", 7);
        Activity ok = Robolectric.buildActivity(YCommonWidgetConfigerActivity.class, intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());
        assertEquals(7, shadowOf(ok).getResultIntent().getIntExtra("appWidgetId", 0));
        assertTrue(ok.isFinishing());

        // Disabling the provider component sends the same screen down its other path. It stays
        // open behind a "Widget unavailable" dialog and finishes only when the positive button is
        // pressed.
        app().getPackageManager().setComponentEnabledSetting(provider(), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        Activity off = Robolectric.buildActivity(YCommonWidgetConfigerActivity.class, intent).setup().get();
        assertFalse(off.isFinishing());
        assertEquals("Widget unavailable", shadowOf(dialog()).getTitle());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(off.isFinishing());
    }

    @Test
    public void settingsChooseSignToggleAssistClearHistoryAndOpenPages() throws Exception {
        // The place is stored before the screen is built, so its label shows "Kyoto". No sign is
        // stored yet, so the sign label reads "Not set".
        new PreferenceStore(app()).putString("weather_location", "Kyoto");
        YCommonWidgetSettingsActivity set = Robolectric.buildActivity(YCommonWidgetSettingsActivity.class).setup().get();
        assertEquals("Kyoto", ((TextView) set.findViewById(ViewIds.ab)).getText().toString());
        assertEquals("Not set", ((TextView) set.findViewById(ViewIds.aa)).getText().toString());

        set.findViewById(ViewIds.r).performClick();
        // Choosing item 2 in the list dialog stores the position as the string "2" in
        // fortune_setting and at once relabels the sign as Gemini.
        shadowOf(dialog()).clickOnItem(2);
        assertEquals("2", new PreferenceStore(app()).getString("fortune_setting"));
        assertEquals("Gemini", ((TextView) set.findViewById(ViewIds.aa)).getText().toString());

        set.findViewById(ViewIds.u).performClick();
        // USE_ASSIST is kept in the default shared preferences, not in PreferenceStore. The lookup
        // defaults to true, so reading false proves that the toggle wrote the key.
        assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("USE_ASSIST", true));
        assertEquals("Search suggestions are off", ((TextView) set.findViewById(ViewIds.ac)).getText().toString());

        // Running the hidden search activity once puts "osaka" into the history, which gives the
        // clear step one row to delete.
        Robolectric.buildActivity(YCommonWidgetSearchInvisibleActivity.class, new Intent()
                .putExtra("jp.co.weltalin.android.ycommonwidget.EXTRA_SEARCH_QUERY", "osaka")).setup();
        assertEquals(1, history().size());
        set.findViewById(ViewIds.q).performClick();
        assertEquals("Clear the search history?", shadowOf(dialog()).getMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        // The wipe is awaited rather than asserted, because the table may empty only after the
        // click has returned.
        await(() -> history().isEmpty());

        // The hidden search above already started a browser intent into the shared queue of
        // started activities. Dropping it makes the next read return the intent from the help-page
        // click.
        shadowOf(app()).clearNextStartedActivities();
        set.findViewById(ViewIds.t).performClick();
        Intent page = shadowOf(set).getNextStartedActivity();
        assertEquals("http://www.weltalin.co.jp/widget/help.html", page.getDataString());
        // The page intent names the app that opened it through Browser.EXTRA_APPLICATION_ID, here
        // the package name.
        assertEquals("jp.co.weltalin.android.ycommonwidget", page.getStringExtra(Browser.EXTRA_APPLICATION_ID));
        set.findViewById(ViewIds.s).performClick();
        Intent geo = shadowOf(set).getNextStartedActivity();
        assertEquals(YCommonWidgetSettingsGeoActivity.class.getName(), geo.getComponent().getClassName());
        // The place picker is launched with an app id extra, and the place search later sends the
        // same id in its requests.
        assertEquals("ycommonwidget", geo.getStringExtra("jp.co.weltalin.android.ycommonwidget.EXTRA_APP_ID"));
    }

    @Test
    public void locationSearchPagesThroughResultsAndSavesTheChosenPlace() throws Exception {
        YCommonWidgetSettingsGeoActivity geo = search("Tokyo");
        // Tokyo is expected to give 14 places over two page requests. The wait also requires
        // loading to be over, so that any further page request would already show in the count.
        await(() -> geo.adapter.getCount() == 14 && !geo.loading);
        assertEquals(2, requests("geo.search.olp.yahooapis.jp/OpenLocalPlatform/V1/geoCoder?appid=ycommonwidget&ei=UTF-8&query=Tokyo&page="));
        ListView list = (ListView) geo.findViewById(ViewIds.c);
        // Choosing the first row stores the place name and its latitude as text, then closes the
        // screen. The parsed latitude is compared within 0.001.
        list.performItemClick(list.getChildAt(0), 0, 0);
        await(geo::isFinishing);
        PreferenceStore store = new PreferenceStore(app());
        assertEquals("Chiyoda, Tokyo", store.getString("weather_location"));
        assertEquals(35.6908, Double.parseDouble(store.getString("weather_latitude")), 0.001);
    }

    @Test
    public void singlePageSearchStopsAndPlaceWithoutForecastIsNotSaved() throws Exception {
        YCommonWidgetSettingsGeoActivity geo = search("Nakano");
        // Nakano gives one row. The wait also holds until that other view is gone, and only then
        // is the request count checked to confirm that a single page was asked for.
        await(() -> geo.adapter.getCount() == 1 && geo.findViewById(ViewIds.e).getVisibility() == View.GONE);
        assertEquals(1, requests("geo.search.olp.yahooapis.jp/OpenLocalPlatform/V1/geoCoder?appid=ycommonwidget&ei=UTF-8&query=Nakano&page="));
        ListView list = (ListView) geo.findViewById(ViewIds.c);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // A place without a forecast keeps the screen open behind a message dialog and stores no
        // weather_location. The dialog shows up asynchronously, so its message is awaited.
        await(() -> dialog() != null && "There is no forecast for this place.".equals(String.valueOf(shadowOf(dialog()).getMessage())));
        assertFalse(geo.isFinishing());
        assertFalse(new PreferenceStore(app()).contains("weather_location"));
    }

    @Test
    public void softKeysShowWithAnOpenTwelveKeyPadAndTheRightOneCloses() {
        // The case under test is a twelve-key hardware keypad that is open, in portrait, applied
        // after setup as a configuration change.
        ActivityController<YCommonWidgetSettingsGeoActivity> controller = Robolectric.buildActivity(YCommonWidgetSettingsGeoActivity.class).setup();
        Configuration config = new Configuration(app().getResources().getConfiguration());
        config.keyboard = Configuration.KEYBOARD_12KEY;
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(config);
        YCommonWidgetSettingsGeoActivity geo = controller.get();
        // The keypad moves the focus out of the address box to the list.
        assertTrue(geo.findViewById(ViewIds.c).requestFocusFromTouch());
        // With focus on the list, the soft buttons are shown. The left one leaves the screen open,
        // and the right one finishes it.
        assertEquals(View.VISIBLE, geo.findViewById(R.id.buttons).getVisibility());
        geo.findViewById(R.id.left_button).performClick();
        assertFalse(geo.isFinishing());
        geo.findViewById(R.id.right_button).performClick();
        assertTrue(geo.isFinishing());
    }

    @Test
    public void shortcutIsOfferedOnceAndTheProviderCheckEnablesTheWidget() throws Exception {
        // A bare Activity is enough to host the offer dialog.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ShortcutDialogHelper.showIfNeeded(home);
        AlertDialog offer = dialog();
        assertEquals("Add a web search shortcut to the home screen?", shadowOf(offer).getMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        // Accepting sends the launcher's install-shortcut broadcast. The last broadcast is the one
        // read, because others may have been sent before it.
        Intent install = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("Web search", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertNotNull((Bitmap) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
        // The shortcut carries a bitmap icon and an intent that opens SearchActivity.
        assertEquals(SearchActivity.class.getName(), ((Intent) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
        ShortcutDialogHelper.showIfNeeded(home);
        // A second call brings up no new dialog: the latest dialog is still the same object, so
        // the offer is made only once.
        assertTrue(offer == dialog());

        ProviderCheckStarter.start(app());
        // The provider check enables the provider component in the background, so the enabled
        // state is polled for.
        await(() -> app().getPackageManager().getComponentEnabledSetting(provider()) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }
}
