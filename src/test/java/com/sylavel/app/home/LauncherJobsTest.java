/*
 * Exercises the jobs MLauncher does itself. Taps launch apps, shortcuts and default intents, and
 * the market shortcut checks the network first. The add dialog chains picker activities by request
 * code to place applications, other apps' shortcuts, widgets and live folders. Menu items open
 * screens, page the menu and end the process, and typing on the home screen starts a search. Two
 * shadows replace the status bar and search services with static fields that a @Before method
 * resets. picked and answer walk the launcher's startActivityForResult chain: answer delivers
 * RESULT_OK for one request and returns the next request the launcher makes.
 */
package com.sylavel.app.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.app.StatusBarManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.LiveFolders;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylavel.app.dialog.ListDialog;
import com.sylavel.app.shake.ContentActivity;

import java.util.ArrayList;

import jp.co.weltalin.android.ycommonwidget.YCommonWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

/** MLauncher's own jobs: launching, adding to home, its menu, wallpaper choice, type-to-search. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { LauncherJobsTest.StatusBar.class, LauncherJobsTest.Search.class })
public class LauncherJobsTest extends WorkspaceBase {
	/** The phone's status bar service: records that the panel was pulled down. */
	@Implements(StatusBarManager.class)
	public static class StatusBar {
		/**
		 * The flag is static so a test can read it without reaching the shadow instance, and it is
		 * reset before each test.
		 */
		static boolean expanded;

		@Implementation
		protected void expandNotificationsPanel() {
			expanded = true;
		}
	}

	/** The phone's search service: records the query a search was started with. */
	@Implements(SearchManager.class)
	public static class Search {
		/**
		 * Holds the query of the last startSearch call; it is reset to null before each test.
		 */
		static String query;

		@Implementation
		protected void startSearch(String q, boolean select, ComponentName from, Bundle data, boolean global) {
			query = q;
		}
	}

	/** What the phone's services recorded in an earlier test. */
	@Before
	public void freshServices() {
		StatusBar.expanded = false;
		Search.query = null;
	}

	static void offline() {
		// Marks both Wi-Fi and mobile as disconnected, so a network check sees no connection.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The item tags bound on all workspace pages. */
	ArrayList<Object> tags() {
		ArrayList<Object> tags = new ArrayList<Object>();
		for (int p = 0; p < w.getChildCount(); p++) {
			ViewGroup page = (ViewGroup) w.getChildAt(p);
			for (int i = 0; i < page.getChildCount(); i++) {
				tags.add(page.getChildAt(i).getTag());
			}
		}
		return tags;
	}

	@SuppressWarnings("unchecked")
	<T> T item(Class<T> type) {
		for (Object tag : tags()) {
			if (type.isInstance(tag)) {
				return (T) tag;
			}
		}
		return null;
	}

	/** Taps a row of the add dialog, opened from the menu's Add item. */
	void addRow(int row) throws Exception {
		// Menu item 2 opens the add ListDialog, as the menu test checks; the row click passes a
		// null view with the row as both position and id.
		menu(2);
		android.widget.ListView rows = ((ListDialog) ShadowDialog.getLatestDialog()).getListView();
		rows.performItemClick(null, row, row);
		settle();
	}

	/** The latest activity started for a result (the portrait content, restarted on resume, is not one). */
	IntentForResult picked() {
		// Requests with a negative code are skipped; null comes back when no request is left.
		IntentForResult r = shadowOf(m).getNextStartedActivityForResult();
		while (r != null && r.requestCode < 0) {
			r = shadowOf(m).getNextStartedActivityForResult();
		}
		return r;
	}

	/** The picker started for a result answers OK; returns what the launcher starts next for a result. */
	IntentForResult answer(IntentForResult request, Intent data) {
		// Delivers RESULT_OK with data for the given request, settles, and then returns the next
		// request for a result that the launcher started in reply.
		shadowOf(m).receiveResult(request.intent, Activity.RESULT_OK, data);
		settle();
		return picked();
	}

	@Test
	public void tapsLaunchAnAppAShortcutAndADefaultIntentAndTheMarketNeedsANetwork() throws Exception {
		start();
		place(app("com.example.mail"), 0, 0, 0).performClick();
		Intent started = shadowOf(m).getNextStartedActivity();
		assertEquals(new ComponentName("com.example.mail", "com.example.mail.Main"), started.getComponent());
		// An app launch names the app's component, carries FLAG_ACTIVITY_NEW_TASK, and has source
		// bounds taken from the tapped icon.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertNotNull(started.getSourceBounds());
		place(shortcut("news"), 0, 1, 0).performClick();
		assertEquals(Uri.parse("http://news/"), shadowOf(m).getNextStartedActivity().getData());
		ShortcutInfo web = shortcut("web");
		// With the isDefault extra set, the launcher replaces the web VIEW intent with a MAIN
		// intent for the platform browser's Main activity.
		web.intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com")).putExtra("isDefault", true);
		place(web, 0, 2, 0).performClick();
		started = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, started.getAction());
		assertEquals(new ComponentName("com.android.browser", "com.android.browser.Main"), started.getComponent());
		offline();
		// While offline, the market shortcut starts nothing and shows a dialog with the
		// network_disability message.
		place(shortcut(m.getString(R.string.shortcut_market)), 0, 3, 0).performClick();
		assertNull(shadowOf(m).getNextStartedActivity());
		assertEquals(m.getString(R.string.network_disability), text(ShadowDialog.getLatestDialog(), R.id.dialog_message));
	}

	@Test
	public void addPicksAnApplicationAShortcutOrTheMarketShortcut() throws Exception {
		start();
		ShortcutInfo mail = app("com.example.mail");
		// A long press on an empty cell opens the add dialog; its first row the shortcut picker.
		CellLayout page = (CellLayout) w.getChildAt(w.getTargetPage());
		int[] point = page.cellToPoint(2, 2);
		// ACTION_DOWN first tells the page which cell the long press is on; a point 5 pixels
		// inside cell (2, 2) makes the added item land at cellX 2, cellY 2.
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point[0] + 5, point[1] + 5, 0));
		page.performLongClick();
		settle();
		((ListDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		IntentForResult shortcuts = picked();
		assertEquals(7, shortcuts.requestCode);
		assertEquals(Intent.ACTION_CREATE_SHORTCUT, ((Intent) shortcuts.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		// Answering with the group_applications name makes the launcher start the application
		// picker, request 6; answering that with the mail app's intent adds a shortcut for it.
		IntentForResult apps = answer(shortcuts, new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, m.getString(R.string.group_applications)));
		assertEquals(6, apps.requestCode);
		answer(apps, new Intent(mail.intent));
		ShortcutInfo added = item(ShortcutInfo.class);
		assertEquals(mail.intent.getComponent(), added.intent.getComponent());
		assertEquals(2, added.cellX);
		assertEquals(2, added.cellY);

		// A shortcut of another app goes to that app, which answers with the intent to keep.
		addRow(0);
		Intent direct = new Intent(Intent.ACTION_CREATE_SHORTCUT).setClassName("com.example.dial", "com.example.dial.Direct")
				.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Direct dial");
		// Answering with another app's CREATE_SHORTCUT intent makes the launcher start that
		// component with request 1; the name and intent in its reply become the new shortcut.
		IntentForResult create = answer(picked(), direct);
		assertEquals(1, create.requestCode);
		assertEquals(direct.getComponent(), create.intent.getComponent());
		answer(create, new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Mum")
				.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_CALL, Uri.parse("tel:123"))));
		boolean found = false;
		for (Object tag : tags()) {
			found |= tag instanceof ShortcutInfo && "Mum".equals(String.valueOf(((ShortcutInfo) tag).title))
					&& Uri.parse("tel:123").equals(((ShortcutInfo) tag).intent.getData());
		}
		assertTrue(found);

		addRow(0);
		// Picking the market shortcut's name starts the launcher's own MarketActivity with
		// ACTION_CREATE_SHORTCUT under request 1.
		create = answer(picked(), new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, m.getString(R.string.shortcut_market)));
		assertEquals(1, create.requestCode);
		assertEquals(new ComponentName(m, MarketActivity.class), create.intent.getComponent());
		assertEquals(Intent.ACTION_CREATE_SHORTCUT, create.intent.getAction());
	}

	@Test
	public void addPlacesAConfiguredWidgetAndALiveFolder() throws Exception {
		start();
		addRow(1);
		IntentForResult pick = picked();
		// Row 1 starts the widget picker with request 9 and an allocated widget id in the extras.
		assertEquals(9, pick.requestCode);
		int id = pick.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		// The phone's widget service knows the bundled provider as its xml declares it (hdpi pixels); the picker binds the id.
		android.appwidget.AppWidgetProviderInfo info = new android.appwidget.AppWidgetProviderInfo();
		info.provider = new ComponentName(m, YCommonWidgetProvider.class);
		info.configure = new ComponentName(m, "jp.co.weltalin.android.ycommonwidget.YCommonWidgetConfigerActivity");
		// Sizes of 441 by 219 pixels make the launcher give the widget a span over 1 in both
		// directions, as checked below.
		info.minWidth = 441;
		info.minHeight = 219;
		shadowOf(AppWidgetManager.getInstance(m)).addInstalledProvider(info);
		shadowOf(AppWidgetManager.getInstance(m)).bindAppWidgetId(id, info.provider);
		// A provider with a configure activity leads to request 5, started at that activity,
		// before the widget is placed.
		IntentForResult configure = answer(pick, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		assertEquals(5, configure.requestCode);
		assertEquals(info.configure, configure.intent.getComponent());
		answer(configure, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		AppWidgetItem widget = item(AppWidgetItem.class);
		assertEquals(id, widget.appWidgetId);
		assertTrue(widget.spanX > 1 && widget.spanY > 1);

		addRow(2);
		IntentForResult folders = picked();
		// Row 2 starts the live folder picker, request 8; picking a creator starts it with request
		// 4, and its reply's data, name, base intent and display mode make the LiveFolderInfo.
		assertEquals(8, folders.requestCode);
		Intent creator = new Intent(LiveFolders.ACTION_CREATE_LIVE_FOLDER).setClassName("com.example.stars", "com.example.stars.Folder");
		IntentForResult create = answer(folders, creator);
		assertEquals(4, create.requestCode);
		assertEquals(creator.getComponent(), create.intent.getComponent());
		answer(create, new Intent().setData(Uri.parse("content://stars/live")).putExtra(LiveFolders.EXTRA_LIVE_FOLDER_NAME, "Stars")
				.putExtra(LiveFolders.EXTRA_LIVE_FOLDER_BASE_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse("content://stars/item")))
				.putExtra(LiveFolders.EXTRA_LIVE_FOLDER_DISPLAY_MODE, LiveFolders.DISPLAY_MODE_LIST));
		LiveFolderInfo live = item(LiveFolderInfo.class);
		assertEquals("Stars", String.valueOf(live.title));
		assertEquals(Uri.parse("content://stars/live"), live.uri);
		assertEquals(LiveFolders.DISPLAY_MODE_LIST, live.displayMode);
		// The new live folder is also registered in MLauncher.folders under its itemId.
		assertSame(live, MLauncher.folders.get(live.itemId));
	}

	@Test
	public void addOpensSkinSettingsAndTheWallpaperChoiceSwitchesToWallpaperMode() throws Exception {
		start();
		addRow(3);
		// Row 3 starts ContentActivity, the skin settings.
		assertEquals(ContentActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		addRow(4);
		IntentForResult chooser = picked();
		// Row 4 starts the wallpaper chooser with request 10, wrapping ACTION_SET_WALLPAPER.
		assertEquals(10, chooser.requestCode);
		assertEquals(Intent.ACTION_SET_WALLPAPER, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		assertFalse(m.contentLoader.isWallpaperMode());
		// The picked wallpaper is set; the system says so.
		m.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		settle();
		assertTrue(m.contentLoader.isWallpaperMode());
		answer(chooser, new Intent());
		// The receiver is gone with the picker.
		m.contentLoader.setWallpaperMode(false);
		m.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		settle();
		assertFalse(m.contentLoader.isWallpaperMode());
	}

	@Test
	public void menuItemsOpenTheirScreensAndMorePagesTheMenu() throws Exception {
		start();
		// Menu item 12 starts ContentActivity, 9 PreferenceSettings, 6 the system settings screen,
		// and 5 pulls down the notification panel.
		menu(12);
		assertEquals(ContentActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		menu(9);
		assertEquals(PreferenceSettings.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		menu(6);
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(m).getNextStartedActivity().getAction());
		menu(5);
		assertTrue(StatusBar.expanded);
		menu(14);
		// Item 14 starts a chooser whose wrapped ACTION_SEND intent is addressed to the
		// user_feedback_email_address string.
		Intent mail = shadowOf(m).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { m.getString(R.string.user_feedback_email_address) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		menu(2);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ListDialog && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		ViewGroup rows = (ViewGroup) m.menu.getContentView().findViewById(R.id.group1);
		// Item 15 pages the menu forward while it stays open, hiding the group's first row and
		// showing its third; item 16 pages back.
		menu(15);
		assertTrue(m.menu.isShowing());
		assertEquals(View.GONE, rows.getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, rows.getChildAt(2).getVisibility());
		rows.findViewById(16).performClick();
		settle();
		assertTrue(m.menu.isShowing());
		assertEquals(View.VISIBLE, rows.getChildAt(0).getVisibility());
		assertEquals(View.GONE, rows.getChildAt(2).getVisibility());
		menu(13);
		// Item 13 ends the launcher's own process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void typingOnTheHomeScreenStartsASearchWithTheTypedLetter() {
		start();
		// Each letter key starts a fresh search holding only that letter, in lower case, instead
		// of adding to the last query.
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_H));
		assertEquals("h", Search.query);
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_I));
		assertEquals("i", Search.query);
	}
}
