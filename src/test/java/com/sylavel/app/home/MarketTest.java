/*
 * Checks the market activity and its web view: opening from the launcher menu, with a "url" extra,
 * or as a create-shortcut request; the script bridge registered as "VIKINI_WEBVIEW"; link routing;
 * and downloads fed to the view's download listener, which unpack, register and apply content
 * packages. Downloads are served from the local server's market data, and the download helper
 * waits until the activity's contentLoadTask, applyTask and downloadName are all null before
 * taking the latest dialog. Applied packages are checked through the cache manager's
 * getItem(type), the portrait view, and in one test through pixels the launcher draws.
 */
package com.sylavel.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.sylavel.app.dialog.ConfirmDialog;
import com.sylavel.app.home.util.ShakeStorage;
import com.sylavel.app.shake.ContentActivity;
import com.sylavel.app.shake.ContentMakeActivity;

import java.io.File;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ThemeTestBase.WebViewHandler.class)
public class MarketTest extends ThemeTestBase {
	/**
	 * Base of the market pages on the local server; download links are made by replacing "market/"
	 * with "download/".
	 */
	private static final String MARKET = "http://store.example:8080/contentsMarket/market/";

	/**
	 * Set by open(), or directly in the menu test; each open() replaces both fields.
	 */
	private MarketActivity market;
	private MarketView view;

	/** MLauncher's menu item opens the market with its url in the extra "url". */
	private void open(String url) {
		// setup() runs create, start and resume; with a null url the view loads the market_url
		// string, as the bridge test checks.
		ActivityController<MarketActivity> c = Robolectric.buildActivity(MarketActivity.class,
				new Intent(app(), MarketActivity.class).putExtra("url", url));
		market = c.setup().get();
		view = (MarketView) market.findViewById(R.id.market_view);
	}

	private String loaded() {
		// Last url given to the web view, including "javascript:" calls the activity makes.
		return shadowOf(view).getLastLoadedUrl();
	}

	private MarketView.CustomWebViewInterface bridge() {
		// The object the page's scripts call by that name.
		return (MarketView.CustomWebViewInterface) shadowOf(view).getJavascriptInterface("VIKINI_WEBVIEW");
	}

	/** A link the web view won't show, as the market page's download link. */
	private android.app.Dialog download(String mid) throws Exception {
		// Passes a zip link with an empty user agent and length 0, as the web view would for a
		// link it does not show.
		shadowOf(view).getDownloadListener().onDownloadStart(MARKET.replace("market/", "download/") + mid + ".zip",
				"", "attachment", "application/zip", 0);
		// Waits until loading, applying and the pending name are all cleared, then returns the
		// latest dialog, which may be one shown earlier.
		await(() -> market.contentLoadTask == null && market.applyTask == null && market.downloadName == null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void launcherMenuOpensTheMarketAtItsUrlAndItsMenuGoesToMainPageOrLauncher() throws Exception {
		MLauncher launcher = startLauncher().get();
		// The "3g_checkbox_preference" setting is turned on before opening.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("3g_checkbox_preference", true).commit();
		launcher.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// Menu item 10 starts the market, and the intent it started builds the activity.
		launcher.menu.getContentView().findViewById(10).performClick();
		market = Robolectric.buildActivity(MarketActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		view = (MarketView) market.findViewById(R.id.market_view);
		assertEquals(market.getString(R.string.market_url), loaded());
		assertEquals(1, ((android.view.ViewGroup) market.findViewById(R.id.marketAdView)).getChildCount());
		// The user agent ends with the market view marker and the application's version name.
		assertTrue(view.getSettings().getUserAgentString().endsWith(";shakeMarketView;shakeVer:" + market.getString(R.string.application_versionName)));
		// A shared page is loaded so that menu item 0 can be seen going back to the main url.
		view.loadUrl(MARKET + "share?mid=7001");

		market.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(market.menu.isShowing());
		market.menu.getContentView().findViewById(0).performClick();
		assertEquals(market.getString(R.string.market_url), loaded());
		assertFalse(market.menu.isShowing());

		market.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// Item 1 returns to the launcher by finishing the market.
		market.menu.getContentView().findViewById(1).performClick();
		assertTrue(market.isFinishing());
	}

	@Test
	public void pageBridgeAnswersChecksSharesOpensAndRemoves() throws Exception {
		install("7001");
		open(null);
		assertEquals(market.getString(R.string.market_url), loaded());
		// Only the installed package 7001 counts as downloaded.
		assertTrue(bridge().checkDownload("7001"));
		assertFalse(bridge().checkDownload("7002"));

		shadowOf((TelephonyManager) market.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("0101234");
		// The number is asked from the bridge thread, and the answer comes back as a "javascript:"
		// call to the page.
		fromPage(() -> bridge().getPhoneNumber());
		assertEquals("javascript:sendToActionScript('PhoneNumber', '0101234')", loaded());

		// Sharing wraps a text intent holding the url in a chooser.
		bridge().sharedUrl(MARKET + "share?mid=7001");
		Intent chooser = shadowOf(market).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(MARKET + "share?mid=7001", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		bridge().openUrl("http://www.weltalin.co.jp/");
		Intent browse = shadowOf(market).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://www.weltalin.co.jp/", browse.getDataString());

		// The upload page opens ContentActivity with "open" set to "openUccUpload".
		bridge().openUccUpload();
		Intent upload = shadowOf(market).getNextStartedActivity();
		assertEquals(ContentActivity.class.getName(), upload.getComponent().getClassName());
		assertEquals("openUccUpload", upload.getStringExtra("open"));

		// A my-skin uploaded as server id 900001 is removed by that id: its marker goes, its folder is read again.
		File skin = pack(ShakeStorage.getSkinDirectory(), "8001", "mybg", "upload.900001");
		assertTrue(app().getCacheManager().importTheme(skin));
		assertEquals("900001", app().getCacheManager().findItem("8001").getConfig().getRootPath());
		bridge().removeUccUpload("900001");
		// Its marker file is deleted and its root path reads null once it is read again.
		assertFalse(new File(skin, "upload.900001").exists());
		assertNull(app().getCacheManager().findItem("8001").getConfig().getRootPath());

		// back(1), called from the bridge thread, finishes the market.
		fromPage(() -> bridge().back(1));
		assertTrue(market.isFinishing());
	}

	@Test
	public void linksOfTheMarketStayInItsViewAndLinksElsewhereOpenInTheBrowser() throws Exception {
		open(null);
		android.webkit.WebViewClient client = shadowOf(view).getWebViewClient();
		// A market link is handled by loading it in the view itself, with no activity started.
		assertTrue(client.shouldOverrideUrlLoading(view, MARKET + "share?mid=7001"));
		assertEquals(MARKET + "share?mid=7001", loaded());
		assertNull(shadowOf(market).getNextStartedActivity());

		// Any other link is handled too, but by a browser intent; the view keeps the last market
		// url.
		assertTrue(client.shouldOverrideUrlLoading(view, "http://pages.example/offer.html"));
		assertEquals(MARKET + "share?mid=7001", loaded());
		Intent browse = shadowOf(market).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://pages.example/offer.html", browse.getDataString());
	}

	@Test
	public void marketShortcutIsReturnedForCreateShortcut() {
		// Only create() runs: the shortcut result is set and the activity finishes at once.
		MarketActivity a = Robolectric.buildActivity(MarketActivity.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).create().get();
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(MarketActivity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("Market", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals(MarketActivity.class.getName(), ((Intent) result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
		Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(a.getResources().getResourceName(R.drawable.icon_shake_market), icon.resourceName);
		assertTrue(a.isFinishing());
	}

	@Test
	public void downloadedPackageIsUnpackedValidatedAndRegistered() throws Exception {
		open(null);
		ConfirmDialog dialog = (ConfirmDialog) download("7001");
		// The local server recorded the request for 7001.
		assertTrue(LocalServer.MARKET.downloads.contains("7001"));
		File dir = new File(ShakeStorage.getDownloadDirectory() + "7001");
		assertTrue(new File(dir, "contents/bg/portrait.html").isFile());
		// The zip is removed after unpacking, and the package is registered with category code 1.
		assertFalse(new File(ShakeStorage.getDownloadDirectory() + "7001.zip").exists());
		assertEquals(1, app().getCacheManager().findItem("7001").getCategoryCode());
		assertTrue(dialog.isShowing());
		// The confirm dialog names the package's title.
		assertTrue(((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString().contains("Blue Page"));

		// Its checkbox turns on direct apply: the next download only says so.
		dialog.findViewById(R.id.dialog_check).performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(market).getBoolean("content_direct_apply", false));
		dialog.findViewById(R.id.dialog_negative).performClick();
		// With direct apply on, 7002 is applied with no dialog and only a success toast.
		download("7002");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(market.getString(R.string.market_toast_download_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedDownloadLeavesNothing() throws Exception {
		open(null);
		// The server has no package 7999: a failure toast, no zip left, nothing registered and no
		// confirm dialog.
		download("7999");
		assertEquals(market.getString(R.string.market_toast_download_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(ShakeStorage.getDownloadDirectory() + "7999.zip").exists());
		assertNull(app().getCacheManager().findItem("7999"));
		assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
	}

	/** Dialog 2, as finishDownload shows it for a registered package, and its OK button. */
	private void applyDownloaded(String mid, int type) {
		// Dialog 2's args: the package id, its registered name as title, and its type; the Dialogs
		// shadow passes them to onCreateDialog and onPrepareDialog.
		android.os.Bundle args = new android.os.Bundle();
		args.putString("mid", mid);
		args.putString("title", app().getCacheManager().findItem(mid).getName());
		args.putInt("type", type);
		market.showDialog(2, args);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
	}

	@Test
	public void downloadedTemplateOpensTheMaker() throws Exception {
		// A template is registered as if downloaded, then applied as type 6.
		assertTrue(app().getCacheManager().importTheme(pack(ShakeStorage.getDownloadDirectory(), "8101", "template", "contents/template/bg.png")));
		open(null);
		applyDownloaded("8101", 6);
		Intent maker = shadowOf(market).getNextStartedActivity();
		assertEquals(ContentMakeActivity.class.getName(), maker.getComponent().getClassName());
		assertEquals("8101", maker.getStringExtra("mid"));
		// Type 6 opens the maker with the package id and finishes the market.
		assertTrue(market.isFinishing());
	}

	@Test
	public void downloadedPackagesAreAppliedByTheirCategory() throws Exception {
		startLauncher();
		// A running portrait activity, so applying a background can be seen in its view.
		com.sylavel.app.home.content.PortraitModeActivity portrait = Robolectric.buildActivity(com.sylavel.app.home.content.PortraitModeActivity.class).setup().get();
		install("7001");
		install("7002");
		install("7003");
		IconProvider store = app().getCacheManager();
		assertTrue(store.importTheme(pack(ShakeStorage.getDownloadDirectory(), "8201", "iconbg", "contents/iconbg/icon_bg1.png")));
		open(null);
		// 7001 as type 1 becomes item 1 and gives the portrait view a drawable.
		applyDownloaded("7001", 1);
		assertEquals("7001", store.getItem(1).getMid());
		assertNotNull(((android.widget.ImageView) portrait.findViewById(R.id.portraitBgView)).getDrawable());
		// Pairs of package id and type; each is applied from a freshly opened market, which
		// finishes, and the item of that type becomes the package.
		String[][] parts = { { "7002", "3" }, { "7003", "4" }, { "8201", "7" } };
		for (String[] p : parts) {
			open(null);
			applyDownloaded(p[0], Integer.parseInt(p[1]));
			assertTrue(market.isFinishing());
			assertEquals(p[0], store.getItem(Integer.parseInt(p[1])).getMid());
		}
	}

	/** The centre pixel of the dock's all-apps toggle, as it shows when not pressed. */
	private static int toggleColour(MLauncher launcher) {
		// Returns the centre pixel of the first dock cell whose item type is 3, and fails if the
		// dock has none.
		for (BitmapIconView cell : launcher.dockBar.cells) {
			if (cell.getItemInfo().type == 3) {
				Bitmap icon = ((BitmapDrawable) cell.getDrawable().getCurrent()).getBitmap();
				return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
			}
		}
		throw new AssertionError("no toggle in the dock");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void marketIconSetAndThemeRestyleTheLauncherWhichDrawsAfterHome() throws Exception {
		ActivityController<MLauncher> c = startLauncher();
		MLauncher launcher = c.get();
		// Waits until the dock has its cells and the launcher has started an activity, which is
		// then set up as the portrait screen.
		await(() -> !launcher.dockBar.cells.isEmpty() && shadowOf(launcher).peekNextStartedActivity() != null);
		Robolectric.buildActivity(com.sylavel.app.home.content.PortraitModeActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
		open(null);
		// Confirming the download of 7002 applies it, finishes the market and restyles the toggle.
		download("7002").findViewById(R.id.dialog_positive).performClick();
		assertTrue(market.isFinishing());
		assertEquals(0xff697828, toggleColour(launcher));

		open(null);
		// 7004 sets types 1, 3 and 4 at once, and changes both the toggle and the dock background.
		download("7004").findViewById(R.id.dialog_positive).performClick();
		for (int type : new int[] { 1, 3, 4 }) {
			assertEquals("7004", app().getCacheManager().getItem(type).getMid());
		}
		assertEquals(0xff805064, toggleColour(launcher));
		Bitmap dock = ((BitmapDrawable) launcher.dockBar.getBackground()).getBitmap();
		assertEquals(0xffa050c8, dock.getPixel(dock.getWidth() / 2, dock.getHeight() / 2));

		// A home intent reaches the running launcher; the window is then measured, laid out and
		// drawn at 480 by 800, and the test passes when that completes without an exception.
		c.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
		View root = launcher.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
	}
}
