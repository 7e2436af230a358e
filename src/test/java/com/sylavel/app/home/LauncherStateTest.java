/*
 * Checks the launcher's lasting state through the WorkspaceBase helpers (start, settle, place,
 * menu, touch and the fields m, w, c). It covers the screen preview menu and its id-to-position
 * map in the "MLauncher_Other" preferences, bundled contents and the stored locale across
 * restarts, screen and battery broadcasts with accelerometer readings, list settings, and the add
 * and rename dialogs. Each test drives views or broadcasts, calls settle() so queued work runs,
 * then reads the result back from preferences, the favorites provider, files or launcher fields. A
 * restart is c.pause().stop().destroy() followed by start(), so later assertions show what
 * survived in storage.
 */
package com.sylavel.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.sylavel.app.dialog.InputDialog;
import com.sylavel.app.dialog.ListDialog;
import com.sylavel.app.home.content.LandscapeModeActivity;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** The launcher's state: screens and their map, locale and bundled contents, system broadcasts, settings, dialogs. */
@RunWith(RobolectricTestRunner.class)
public class LauncherStateTest extends WorkspaceBase {
	/**
	 * Reads one value of the "MLauncher_Other" preferences as text; a missing key gives "null"
	 * through String.valueOf, which the upgrade test compares against.
	 */
	static String prefs(String key) {
		return String.valueOf(RuntimeEnvironment.getApplication().getSharedPreferences("MLauncher_Other", 0).getAll().get(key));
	}

	/**
	 * Matches on the CellState tag's index, not on child order, and skips the add button and other
	 * children; gives null when no preview has that index, for example after its screen was
	 * deleted.
	 */
	PreviewScreen preview(int index) {
		for (int i = 0; i < m.previewScreens.getChildCount(); i++) {
			View v = m.previewScreens.getChildAt(i);
			if (v instanceof PreviewScreen && ((CellState) v.getTag()).index == index) {
				return (PreviewScreen) v;
			}
		}
		return null;
	}

	/**
	 * Stops at the first add button so that a call adds one screen only; if there is no add
	 * button, nothing is clicked and only settle() runs.
	 */
	void addScreen() {
		for (int i = 0; i < m.previewScreens.getChildCount(); i++) {
			if (m.previewScreens.getChildAt(i) instanceof PreviewScreens.ScreenAddButton) {
				m.previewScreens.getChildAt(i).performClick();
				break;
			}
		}
		settle();
	}

	/** Stored home rows as "title screen". */
	static String stored() {
		StringBuilder rows = new StringBuilder();
		// Sorting by _id keeps insertion order, and each row ends in ';': one row "kept" on screen
		// 1 gives "kept 1;", and an empty table gives "".
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(FavoritesContract.CONTENT_URI,
				new String[] { "title", "screen" }, null, null, "_id");
		while (c.moveToNext()) {
			rows.append(c.getString(0)).append(' ').append(c.getInt(1)).append(';');
		}
		c.close();
		return rows.toString();
	}

	@Test
	public void screensMenuAddsDeletesAndPicksScreensKeepingIdsApartFromPositions() throws Exception {
		start();
		place(shortcut("gone"), 1, 0, 0);
		place(shortcut("kept"), 2, 0, 0);
		// Menu item 11 opens the screen preview, as the next assertion checks.
		menu(11);
		assertTrue(m.isPreviewShowing());
		addScreen();
		assertEquals(5, w.getChildCount());
		// The map is stored as "id,position|" pairs; four screens plus the added one put each of
		// ids 0 to 4 at the same position.
		assertEquals("0,0|1,1|2,2|3,3|4,4|", prefs("screenMap"));
		// Screen 1 holds an item, so it is deleted only once confirmed; the screens after it move up.
		preview(1).findViewById(R.id.del_button).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(m.getString(R.string.preview_delete_alertdialog_message), LauncherJobsTest.text(confirm, R.id.dialog_message));
		confirm.findViewById(R.id.dialog_negative).performClick();
		settle();
		assertFalse(confirm.isShowing());
		assertEquals(5, w.getChildCount());
		preview(1).findViewById(R.id.del_button).performClick();
		confirm.findViewById(R.id.dialog_positive).performClick();
		settle();
		// Deleting position 1 removes id 1, and ids 2, 3 and 4 keep their ids but move to
		// positions 1, 2 and 3, so the count drops to 4.
		assertEquals("0,0|2,1|3,2|4,3|", prefs("screenMap"));
		assertEquals("4", prefs("screenCount"));
		assertEquals(4, w.getChildCount());
		// The row "gone" went with its screen, and "kept", placed on screen 2, now reads 1, the
		// new position of that screen.
		assertEquals("kept 1;", stored());
		// A new screen takes the lowest free id at the last position.
		addScreen();
		// Ids 0, 2, 3 and 4 are in use, so the lowest free id is 1, and it goes to position 4, the
		// end of the map.
		assertEquals("0,0|2,1|3,2|4,3|1,4|", prefs("screenMap"));
		assertEquals(2, MLauncher.positionForScreenId(3));
		assertEquals(1, MLauncher.screenIdForPosition(4));
		// Tapping the preview at position 2 closes the preview and moves the workspace to that
		// page.
		preview(2).performClick();
		settle();
		assertFalse(m.isPreviewShowing());
		assertEquals(2, w.getTargetPage());
		// The next start reads the stored count and map.
		c.pause().stop().destroy();
		start();
		assertEquals(5, w.getChildCount());
		// Id 1 is still at position 4 after the restart, so the map was reloaded rather than
		// rebuilt as identity.
		assertEquals(4, MLauncher.positionForScreenId(1));
	}

	/**
	 * Reads the stored configuration into a new CellTag, whose locale, mcc and mnc fields the
	 * tests check.
	 */
	static CellTag storedLocale() {
		CellTag tag = new CellTag();
		MLauncher.readConfiguration(RuntimeEnvironment.getApplication(), tag);
		return tag;
	}

	/** The locale is written by a thread of its own. */
	void awaitLocale(String locale) throws Exception {
		// Settles at most 100 times, then asserts anyway, so a locale that is never written fails
		// with the expected and actual values.
		for (int i = 0; i < 100 && !locale.equals(storedLocale().locale); i++) {
			settle();
		}
		assertEquals(locale, storedLocale().locale);
	}

	@Test
	public void firstStartInstallsTheBundledContentsOncePerVersionAndStoresTheLocale() throws Exception {
		File dir = new File("/data/data/com.sylavel.app.home/default_conetnts/");
		// A bundled package of an older version that the new zip no longer has.
		File stale = new File(dir, "999/config.xml");
		stale.getParentFile().mkdirs();
		stale.createNewFile();
		// The first start unpacks the bundled zip: it removes package 999, which the zip lacks,
		// writes package 422, deletes the copied zip and stores the version name.
		start();
		assertTrue(m.defaultContentsInstalled);
		assertFalse(stale.exists());
		assertTrue(new File(dir, "422/config.xml").isFile());
		assertFalse(new File("/data/data/com.sylavel.app.home/files/default_contents.zip").exists());
		assertEquals("1.7.0", prefs("MLauncher_version_name"));
		awaitLocale(m.getResources().getConfiguration().locale.toString());
		// The stale file is created again so the second start can show that it does not install.
		stale.getParentFile().mkdirs();
		stale.createNewFile();
		c.pause().stop().destroy();
		start();
		// Same version as stored, so the contents are not installed and the stale file survives;
		// deleting it and its folder asserts that and clears it.
		assertFalse(m.defaultContentsInstalled);
		assertTrue(stale.delete() && stale.getParentFile().delete());
	}

	@Test
	public void anUpgradeWhoseZipCannotBeCopiedKeepsTheOldContentsAndCopiesAgainAtTheNextStart() throws Exception {
		File dir = new File("/data/data/com.sylavel.app.home/default_conetnts/");
		File old = new File(dir, "422/old.xml");
		old.getParentFile().mkdirs();
		old.createNewFile();
		// A folder where the zip is to be written makes the copy fail.
		File zip = new File("/data/data/com.sylavel.app.home/files/default_contents.zip");
		// A directory at the zip's path makes the copy fail.
		zip.mkdirs();
		// An older stored version makes this start an upgrade.
		RuntimeEnvironment.getApplication().getSharedPreferences("MLauncher_Other", 0).edit().putString("MLauncher_version_name", "1.6.0").commit();
		start();
		assertTrue(old.exists());
		// After the failed copy the old package is kept and the stored version is cleared, so it
		// reads "null" and the next start counts as a first install.
		assertEquals("null", prefs("MLauncher_version_name"));
		c.pause().stop().destroy();
		start();
		assertFalse(old.exists());
		assertTrue(new File(dir, "422/config.xml").isFile());
		assertEquals("1.7.0", prefs("MLauncher_version_name"));
	}

	@Test
	public void localeIsStoredAgainOnlyWhenLanguageMccOrMncChanged() throws Exception {
		start();
		// The default qualifiers give the locale en_US.
		awaitLocale("en_US");
		// Changes mcc to 440, mnc to 10 and the language to French, so the next start writes the
		// locale again.
		RuntimeEnvironment.setQualifiers("+mcc440-mnc10-fr-rFR");
		c.pause().stop().destroy();
		start();
		awaitLocale("fr_FR");
		assertEquals(440, storedLocale().mcc);
		assertEquals(10, storedLocale().mnc);
		// Deleting the stored file removes the locale, and the restart below has nothing in the
		// configuration changed, so it writes nothing and the locale reads null.
		m.getFileStreamPath("mlauncher.preferences").delete();
		c.pause().stop().destroy();
		start();
		settle();
		assertNull(storedLocale().locale);
		// Only mnc changes, from 10 to 20, and that alone is enough to write the locale again.
		RuntimeEnvironment.setQualifiers("+mcc440-mnc20-fr-rFR");
		c.pause().stop().destroy();
		start();
		awaitLocale("fr_FR");
		assertEquals(20, storedLocale().mnc);
	}

	@Test
	public void screenAndBatteryBroadcastsSetTheScreenModeShakeDetectionAndLevel() {
		start();
		SensorManager sensors = (SensorManager) m.getSystemService(Context.SENSOR_SERVICE);
		// Screen off sets screen mode 0 and leaves no sensor listener.
		m.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		settle();
		assertEquals(0, m.app.screenMode);
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		// An accelerometer must exist before screen on for the detector to register a listener.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// With the keyguard in restricted input mode, screen on still leaves mode 0 but registers
		// one listener.
		shadowOf((KeyguardManager) m.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		m.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		settle();
		assertEquals(0, m.app.screenMode);
		assertEquals(1, shadowOf(sensors).getListeners().size());
		// User present switches the mode to 1, and the battery broadcast's "level" extra, 57, ends
		// up in app.mode.
		m.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		m.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57));
		m.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		assertEquals(1, m.app.screenMode);
		assertEquals(57, m.app.mode);
	}

	/**
	 * Sends one accelerometer reading with gravity split between x and y and z at 0 to every
	 * registered listener, then settles.
	 */
	void tilt(SensorManager sensors, float x, float y) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { x, y, 0 }).build());
		settle();
	}

	@Test
	public void turningThePhoneSidewaysStartsTheLandscapeContentOfALandscapeTheme() throws Exception {
		start();
		// Theme 7001 is installed and set as the background, giving a theme with landscape
		// content.
		ThemeTestBase.install("7001");
		ThemeTestBase.app().getCacheManager().setBackgroundId(7001);
		// The task list reports MLauncher as the top activity.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(m, MLauncher.class);
		shadowOf((ActivityManager) m.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		SensorManager sensors = (SensorManager) m.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Screen off, then on, so the shake detector registers with the new sensor.
		m.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		m.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		settle();
		tilt(sensors, 0, 9.8f);
		// The first reading after the detector starts only arms it.
		tilt(sensors, -9.8f, 0);
		// The sideways reading starts LandscapeModeActivity and leaves one pending entry.
		assertEquals(1, m.app.getPendingCount());
		assertEquals(LandscapeModeActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		// Turning upright again brings the pending count back to 0.
		tilt(sensors, 0, 9.8f);
		assertEquals(0, m.app.getPendingCount());
	}

	/** Taps a list preference's row, then a choice in the dialog it opens. */
	static void choose(PreferenceSettings s, String key, int choice) {
		ListAdapter rows = s.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// Compares by identity to find the preference's row, then clicks that row index in the
			// list view.
			if (rows.getItem(i) == s.findPreference(key)) {
				s.getListView().performItemClick(null, i, i);
			}
		}
		// The choice is an index into the dialog's entries.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getListView().performItemClick(null, choice, choice);
		// The list posts its own dismiss through the dialog's decor view, which Robolectric leaves queued.
		dialog.dismiss();
	}

	@Test
	public void settingsGridStyleAndDockPagesChangeTheHomeScreen() throws Exception {
		start();
		// The slot count for the default of 5 dock pages, the summary shown below.
		int slots = m.dockBar.cells.size();
		PreferenceSettings s = Robolectric.buildActivity(PreferenceSettings.class).setup().get();
		assertEquals("5", s.findPreference("dockbar_max_page").getSummary());
		// Choice 1 is 2 pages, as the summary and the stored value show next.
		choose(s, "dockbar_max_page", 1);
		settle();
		// The dock loads its slots again off the main thread.
		for (int i = 0; i < 100 && m.dockBar.cells.isEmpty(); i++) {
			Thread.sleep(50);
			settle();
		}
		assertEquals("2", s.findPreference("dockbar_max_page").getSummary());
		assertEquals("2", prefs("dockbar_max_page"));
		// Slots scale with the page count: 20 slots over 5 pages become 20 * 2 / 5 = 8 over 2
		// pages.
		assertEquals(slots * 2 / 5, m.dockBar.cells.size());
		// Choice 2 is the 5x5 entry: it shows "5 x 5", stores "5x5" and sets 25 = 5 * 5 cells per
		// all-apps screen.
		choose(s, "applist_grid_style_preference", 2);
		settle();
		assertEquals("5 x 5", s.findPreference("applist_grid_style_preference").getSummary());
		assertEquals("5x5", ((ListPreference) s.findPreference("applist_grid_style_preference")).getValue());
		assertEquals("5x5", prefs("applist_grid_style_preference"));
		assertEquals(25, (int) org.robolectric.util.ReflectionHelpers.getField(m.allApps, "cellsPerScreen"));
	}

	@Test
	public void aCancelledAddDialogLetsTheNextLongPressAskAgainAndRenameOffersTheWholeName() throws Exception {
		start();
		CellLayout page = (CellLayout) w.getChildAt(w.getTargetPage());
		// Point of cell (3, 3) inside the page; below it is offset by the page's screen location
		// plus 5 pixels so the touch lands inside the cell.
		int[] point = page.cellToPoint(3, 3);
		for (int i = 0; i < 2; i++) {
			int[] at = new int[2];
			page.getLocationOnScreen(at);
			touch(MotionEvent.ACTION_DOWN, at[0] + point[0] + 5, at[1] + point[1] + 5);
			page.performLongClick();
			touch(MotionEvent.ACTION_UP, at[0] + point[0] + 5, at[1] + point[1] + 5);
			settle();
			Dialog add = ShadowDialog.getLatestDialog();
			assertTrue(add instanceof ListDialog && add.isShowing());
			// Back cancels the add dialog and must end the interaction, else the second pass would
			// not get a new dialog.
			add.onBackPressed();
			settle();
			assertFalse(m.isInteracting());
		}
		// A folder titled "Letters" is stored in container -100 at cell (0, 0) of the current
		// page, put in the folder map and given an icon.
		UserFolderInfo box = new UserFolderInfo();
		box.title = "Letters";
		MLauncherModel.addItemToDatabase(m, box, -100L, w.getTargetPage(), 0, 0);
		MLauncher.putFolderInMap(box);
		View icon = m.createUserFolderIcon(box);
		w.addViewToPage(icon, w.getTargetPage(), 0, 0, 1, 1, false);
		settle();
		// Tapping the icon opens the folder, whose name view opens the rename dialog.
		icon.performClick();
		settle();
		m.findViewById(R.id.shakeQuickFolderName).performClick();
		settle();
		InputDialog rename = (InputDialog) ShadowDialog.getLatestDialog();
		assertEquals("Letters", rename.getEditText().getText().toString());
		// The selection runs from 0 to 7, the length of "Letters", so the whole name is selected.
		assertEquals(0, rename.getEditText().getSelectionStart());
		assertEquals(7, rename.getEditText().getSelectionEnd());
		// Back cancels the rename: the title and the folder map entry stay as they were.
		rename.onBackPressed();
		assertEquals("Letters", String.valueOf(box.title));
		assertSame(box, MLauncher.folders.get(box.itemId));
	}
}
