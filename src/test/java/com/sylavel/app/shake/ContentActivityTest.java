/*
 * Robolectric tests of ContentActivity, a browser of installed content. A ViewPager holds one
 * category page per tab (background, icon, dock bar, template) that lists package mids. An options
 * menu item switches to delete mode, and a market button opens MarketActivity after a consent
 * dialog and a network check. A hot gallery shows recommendations with their images, built from
 * images cached under hot/ when offline. Page lists load in the background, so helpers wait until
 * a fragment is settled and the activity accepts clicks before reading or tapping.
 */
package com.sylavel.app.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.sylavel.app.home.MarketActivity;
import com.sylavel.app.home.R;
import com.sylavel.app.home.contentinit.ContentResourceCache;
import com.sylavel.app.home.util.ShakeStorage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest extends ShakeTestBase {
	private static ContentActivity open(Intent intent) {
		return Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
	}

	/**
	 * Waits until page p exists, has its adapter, its loadTask is back to null and clickEnabled is
	 * true; only then are items and taps reliable.
	 */
	private static ShakeCategoryFragment page(ContentActivity a, int p) throws Exception {
		ViewPager pager = (ViewPager) a.findViewById(R.id.shakeContentPager);
		await(() -> {
			ShakeCategoryFragment f = ((ShakePagerAdapter) pager.getAdapter()).getPage(p);
			return f != null && f.adapter != null && f.loadTask == null && a.clickEnabled;
		});
		return ((ShakePagerAdapter) pager.getAdapter()).getPage(p);
	}

	private static List<String> mids(ContentActivity a, int p) throws Exception {
		List<String> mids = new ArrayList<String>();
		for (ContentResourceCache c : page(a, p).items) {
			mids.add(c.getMid());
		}
		return mids;
	}

	@Test
	public void browserOpensTheExtrasTabRegistersTheMidsAndFollowsTheTabs() throws Exception {
		place("7002", ShakeStorage.getDownloadDirectory());
		// openIcon selects the icon page, index 1, and the mids extra registers 7002, listed there
		// before 41.
		ContentActivity a = open(new Intent(app(), ContentActivity.class).putExtra("open", "openIcon").putExtra("mids", "7002"));
		ViewPager pager = (ViewPager) a.findViewById(R.id.shakeContentPager);
		assertEquals(1, pager.getCurrentItem());
		// Taps count once the first page has loaded.
		assertEquals(List.of("7002", "41"), mids(a, 1));
		// Tabs by index: 0 background lists bundled 31 and 422, 1 icon lists 7002 and 41, 2 dock
		// bar is empty, 3 template lists 5587.
		int[] tabs = { R.id.tabBg, R.id.tabIcon, R.id.tabDock, R.id.tabTemplete };
		String[] lists = { "[31, 422]", "[7002, 41]", "[]", "[5587]" };
		for (int t = 0; t < 4; t++) {
			a.findViewById(tabs[t]).performClick();
			assertEquals(t, pager.getCurrentItem());
			assertTrue(a.findViewById(tabs[t]).isSelected());
			assertEquals(lists[t], mids(a, t).toString());
		}
	}

	@Test
	public void theBrowserSurvivesBeingRecreated() throws Exception {
		org.robolectric.android.controller.ActivityController<ContentActivity> c =
				Robolectric.buildActivity(ContentActivity.class, new Intent(app(), ContentActivity.class)).setup();
		assertEquals("[31, 422]", mids(c.get(), 0).toString());
		c.recreate();
		assertEquals("[31, 422]", mids(c.get(), 0).toString());
	}

	@Test
	public void backAfterRecreatingInDeleteModeClosesTheBrowser() throws Exception {
		org.robolectric.android.controller.ActivityController<ContentActivity> c =
				Robolectric.buildActivity(ContentActivity.class, new Intent(app(), ContentActivity.class)).setup();
		page(c.get(), 0);
		// Menu item 0 sets the static mode; it outlives the recreate, and back must still close
		// the browser.
		shadowOf(c.get()).clickMenuItem(0);
		assertEquals(ContentActivity.CONTENT_DELETE_MODE, ContentActivity.mode);
		c.recreate();
		c.get().onBackPressed();
		assertTrue(c.get().isFinishing());
	}

	private static void offline() {
		// Both Wi-Fi and mobile are reported disconnected.
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
	}

	private static void tap(GridView grid, int position) {
		// getChildAt returns a view only after the grid has been laid out.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	@Test
	public void deleteModeRemovesTheSelectedPackagesOnly() throws Exception {
		File pkg = place("7001", ShakeStorage.getDownloadDirectory());
		// Imported before the browser opens, so 7001 leads the background list.
		assertTrue(app().getCacheManager().importTheme(pkg));
		ContentActivity a = open(new Intent(app(), ContentActivity.class));
		ShakeCategoryFragment f = page(a, 0);
		assertEquals("[7001, 31, 422]", mids(a, 0).toString());
		shadowOf(a).clickMenuItem(0);
		assertEquals(ContentActivity.CONTENT_DELETE_MODE, ContentActivity.mode);
		a.findViewById(R.id.tabDelete).performClick();
		// Delete with nothing selected only shows content_delete_item_null.
		assertEquals(a.getString(R.string.content_delete_item_null), ShadowToast.getTextOfLatestToast());
		// A 480 by 800 layout gives the grid child views to tap.
		f.grid.measure(480, 800);
		f.grid.layout(0, 0, 480, 800);
		// Position 2 is bundled 422, which cannot be selected for deletion.
		tap(f.grid, 2);
		assertEquals("Default content can not delete", ShadowToast.getTextOfLatestToast());
		// Select toggles: the first press selects every deletable item, here only 7001, the second
		// clears it.
		a.findViewById(R.id.tabSelect).performClick();
		assertEquals(List.of("7001"), f.getSelectedNames());
		a.findViewById(R.id.tabSelect).performClick();
		assertEquals(List.of(), f.getSelectedNames());
		tap(f.grid, 0);
		assertEquals(List.of("7001"), f.getSelectedNames());
		a.findViewById(R.id.tabDelete).performClick();
		// Delete with a selection shows a dialog; after 600 ms of looper time the mode is
		// COMPLETE_EDIT_MODE and 7001 is gone, its folder deleted in the background.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals(ContentActivity.COMPLETE_EDIT_MODE, ContentActivity.mode);
		assertNull(app().getCacheManager().findItem("7001"));
		await(() -> !pkg.exists());
		assertEquals("[31, 422]", mids(a, 0).toString());
	}

	@Test
	public void marketButtonChecksTheNetworkThenOpensTheMarket() throws Exception {
		ContentActivity a = open(new Intent(app(), ContentActivity.class));
		page(a, 0);
		View market = a.findViewById(R.id.contentMarket);
		market.performClick();
		Dialog consent = ShadowDialog.getLatestDialog();
		// The first press shows dialog 20 and starts nothing until its positive button is pressed.
		assertEquals(20, (int) shadowOf(a).getLastShownDialogId());
		assertNull(shadowOf(a).getNextStartedActivity());
		consent.findViewById(R.id.dialog_positive).performClick();
		assertFalse(consent.isShowing());
		// After two long presses the next press opens market_url_dev; the press after that opens
		// market_url.
		market.performLongClick();
		market.performLongClick();
		market.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MarketActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(a.getString(R.string.market_url_dev), next.getStringExtra("url"));
		market.performClick();
		assertEquals(a.getString(R.string.market_url), shadowOf(a).getNextStartedActivity().getStringExtra("url"));
		// Offline, a press starts nothing and shows dialog 21.
		offline();
		market.performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(21, (int) shadowOf(a).getLastShownDialogId());
	}

	@Test
	public void hotGalleryShowsTheServersRecommendationsAndOpensTheClickedOne() throws Exception {
		ContentActivity a = open(new Intent(app(), ContentActivity.class));
		page(a, 0);
		ContentHotGallery g = (ContentHotGallery) a.findViewById(R.id.contentHotGallery);
		await(() -> g.getAdapter() != null);
		// Background gets three recommendations, each image saved under hot/bg/ as mid_type.png,
		// such as 100102_RNEW.png.
		assertEquals("[100101, 100102, 100103]", hot(g));
		assertEquals(View.VISIBLE, a.findViewById(R.id.contentHotGalleryLayout).getVisibility());
		assertTrue(new File(ShakeStorage.getShakeDirectory() + "hot/bg/100102_RNEW.png").isFile());
		// Position 1 opens market_share_url followed by 100102 and &s=r.
		g.performItemClick(null, 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(a.getString(R.string.market_share_url) + "100102&s=r", next.getStringExtra("url"));
		// One recommendation comes as an object, not an array.
		a.findViewById(R.id.tabDock).performClick();
		await(() -> g.getAdapter() != null && g.getAdapter().getCount() == 1);
		assertEquals("[100301]", hot(g));
		// None (templates) hides the gallery.
		a.findViewById(R.id.tabTemplete).performClick();
		await(() -> a.findViewById(R.id.contentHotGalleryLayout).getVisibility() == View.GONE);
		assertEquals(0, g.getItems().size());
	}

	private static String hot(ContentHotGallery g) {
		List<String> mids = new ArrayList<String>();
		for (RemoteImage i : g.getItems()) {
			mids.add(i.mid);
			// Every gallery item must carry a decoded bitmap.
			assertTrue(i.bitmap != null);
		}
		return mids.toString();
	}

	@Test
	public void hotGalleryOfflineShowsTheCachedImages() throws Exception {
		offline();
		File cache = new File(ShakeStorage.getShakeDirectory() + "hot/bg/");
		cache.mkdirs();
		// The file name gives mid 100101 and type RMAIN, which is what the offline gallery reads.
		Files.copy(new File("stubs/data/shake/images/bg1.png").toPath(), new File(cache, "100101_RMAIN.png").toPath());
		ContentActivity a = open(new Intent(app(), ContentActivity.class));
		ContentHotGallery g = (ContentHotGallery) a.findViewById(R.id.contentHotGallery);
		await(() -> g.getAdapter() != null);
		assertEquals("[100101]", hot(g));
		assertEquals("RMAIN", g.getItems().get(0).type);
		// A category with nothing cached hides the gallery.
		a.findViewById(R.id.tabIcon).performClick();
		await(() -> a.findViewById(R.id.contentHotGalleryLayout).getVisibility() == View.GONE);
	}

	@Test
	public void unmountingTheCardClosesTheBrowser() throws Exception {
		ContentActivity a = open(new Intent(app(), ContentActivity.class));
		// Once the looper runs, an unmount broadcast for the card finishes the browser.
		app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///mnt/sdcard")));
		ShadowLooper.idleMainLooper();
		assertTrue(a.isFinishing());
	}
}
