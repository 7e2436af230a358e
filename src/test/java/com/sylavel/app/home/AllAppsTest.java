package com.sylavel.app.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AllAppsTest extends WorkspaceBase {
	AllAppsScreen all;

	/** Three installed apps, then the launcher with all apps opened from the dock. */
	void open() throws Exception {
		for (String p : new String[] { "com.example.a", "com.example.b", "com.example.c" }) {
			app(p);
		}
		start();
		all = m.allApps;
		m.dockBar.cells.get(2).performClick();
		settle();
	}

	/**
	 * Edit mode from the menu. Its shake animations never end, so the frames are paused to run
	 * only as the clock moves, 100 ms apart.
	 */
	void edit() throws Exception {
		org.robolectric.shadows.ShadowChoreographer.setPaused(true);
		org.robolectric.shadows.ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(100));
		menu(8);
	}

	View tile(int index) {
		for (int p = 0; p < all.workspace.getChildCount(); p++) {
			ViewGroup page = (ViewGroup) all.workspace.getChildAt(p);
			for (int i = 0; i < page.getChildCount(); i++) {
				View v = page.getChildAt(i);
				if (v.getTag() instanceof AppListItemInfo && ((AppListItemInfo) v.getTag()).index == index) return v;
			}
		}
		return null;
	}

	ArrayList<String> titles() {
		ArrayList<String> r = new ArrayList<String>();
		for (int i = 0; i < all.getItemCount(); i++) {
			AppListItemInfo it = all.appListManager.getItem(i);
			r.add(String.valueOf(it instanceof FolderInfo ? ((FolderInfo) it).title : ((AppListShortcutInfo) it).title));
		}
		return r;
	}

	@Test
	public void opensFromTheDockLaunchesAndClosesWithBack() throws Exception {
		open();
		assertTrue(all.isOpen());
		View a = tile(titles().indexOf("com.example.a"));
		a.performClick();
		Intent started = shadowOf(m).getNextStartedActivity();
		assertEquals("com.example.a", started.getComponent().getPackageName());
		assertNotNull(started.getSourceBounds());
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
		assertFalse(all.isOpen());
	}

	/** Finger down on a tile and a long press: in edit mode the tile is dragged within the grid. */
	void pick(View tile) {
		int[] c = centre(tile);
		touch(android.view.MotionEvent.ACTION_DOWN, c[0], c[1]);
		all.onLongClick(tile);
	}

	/** Moves the finger to a fraction of a view's width and holds it there past the 200 ms dwell. */
	void hold(View over, float fx) {
		int[] a = new int[2];
		over.getLocationOnScreen(a);
		int x = a[0] + (int) (over.getWidth() * fx), y = a[1] + over.getHeight() / 2;
		touch(android.view.MotionEvent.ACTION_MOVE, x, y);
		touch(android.view.MotionEvent.ACTION_MOVE, x, y + 1);
		touch(android.view.MotionEvent.ACTION_MOVE, x, y + 2);
		org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(300));
		touch(android.view.MotionEvent.ACTION_MOVE, x, y + 3);
	}

	void release(View over) {
		int[] c = centre(over);
		touch(android.view.MotionEvent.ACTION_UP, c[0], c[1] + 3);
		settle();
	}

	@Test
	public void editModeShowsTheHiddenFolderAndATapOpensUninstall() throws Exception {
		open();
		edit();
		assertTrue(all.isEditMode());
		AppListItemInfo last = all.appListManager.getItem(all.getItemCount() - 1);
		assertEquals(9999L, last.id);
		assertEquals(View.VISIBLE, all.folderZone.getVisibility());
		tile(0).performClick();
		Intent details = shadowOf(m).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
		assertEquals("com.example.a", details.getData().getSchemeSpecificPart());
		assertFalse(all.isEditMode());
		assertFalse(titles().contains(String.valueOf(((FolderInfo) last).title)));
	}

	@Test
	public void dragReordersTilesAndMakesAFolder() throws Exception {
		open();
		edit();
		// c held over b's left quarter moves in front of it
		pick(tile(2));
		hold(tile(1), 0.15f);
		settle();
		assertEquals(java.util.Arrays.asList("com.example.a", "com.example.c", "com.example.b"), titles().subList(0, 3));
		// then held over b's centre and dropped: a folder of b and c
		View b = tile(2);
		hold(b, 0.5f);
		release(b);
		FolderInfo folder = null;
		for (int i = 0; i < all.getItemCount(); i++) {
			if (all.appListManager.getItem(i) instanceof FolderInfo && all.appListManager.getItem(i).id != 9999L) folder = (FolderInfo) all.appListManager.getItem(i);
		}
		assertNotNull(folder);
		assertEquals(2, folder.contents.size());
		assertFalse(titles().contains("com.example.c"));
	}

	@Test
	public void tileDroppedOnTheFolderZoneJoinsThatFolder() throws Exception {
		open();
		edit();
		View zoneIcon = ((ViewGroup) ((ViewGroup) all.folderZone.findViewWithTag("folderzone_workspace")).getChildAt(0)).getChildAt(0);
		FolderInfo hidden = (FolderInfo) zoneIcon.getTag();
		pick(tile(0));
		hold(zoneIcon, 0.5f);
		release(zoneIcon);
		assertEquals(1, hidden.contents.size());
		assertEquals("com.example.a", String.valueOf(hidden.contents.get(0).title));
		assertFalse(titles().contains("com.example.a"));
	}

	@Test
	public void folderZoneIconGrownUnderAHeldTileShrinksWhenTheTileMovesOn() throws Exception {
		open();
		edit();
		View zoneIcon = ((ViewGroup) ((ViewGroup) all.folderZone.findViewWithTag("folderzone_workspace")).getChildAt(0)).getChildAt(0);
		pick(tile(0));
		hold(zoneIcon, 0.5f);
		assertNotNull(zoneIcon.getAnimation());
		// the 200 ms grow runs to its end
		for (int i = 0; i < 5; i++) {
			org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(100));
			settle();
		}
		assertTrue(zoneIcon.getAnimation().hasEnded());
		hold(tile(1), 0.5f);
		assertNull(zoneIcon.getAnimation());
		release(tile(1));
	}

	@Test
	public void sortDialogOrdersNewestFirst() throws Exception {
		long now = System.currentTimeMillis();
		int i = 0;
		for (String p : new String[] { "com.example.a", "com.example.c", "com.example.b" }) {
			java.io.File f = apk(p);
			f.getParentFile().mkdirs();
			f.createNewFile();
			f.setLastModified(now - 100000 + 10000 * i++);
		}
		open();
		menu(7);
		com.sylavel.app.dialog.ListDialog sort = (com.sylavel.app.dialog.ListDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		sort.getListView().performItemClick(sort.getListView().getChildAt(1), 1, 1);
		sort.findViewById(R.id.dialog_positive).performClick();
		settle();
		ArrayList<String> mine = titles();
		mine.remove("Sylavel Home");
		assertEquals(java.util.Arrays.asList("com.example.b", "com.example.c", "com.example.a"), mine);
		assertEquals("com.example.b", String.valueOf(((AppListShortcutInfo) tile(titles().indexOf("com.example.b")).getTag()).title));
	}

	@Test
	public void gridSizeSetsTilesPerPageAndLoopingWrapsTheSwipe() throws Exception {
		open();
		android.preference.PreferenceManager.getDefaultSharedPreferences(m).edit().putString("applist_grid_style_preference", "1x1").commit();
		settle();
		assertEquals(4, all.workspace.getChildCount());
		assertEquals(1, ((ViewGroup) all.workspace.getChildAt(0)).getChildCount());
		swipe(100, 400, 400);
		all.workspace.computeScroll();
		settle();
		assertEquals(3, all.workspace.getCurrentScreen());
		android.preference.PreferenceManager.getDefaultSharedPreferences(m).edit().putBoolean("applist_loop_checkbox_preference", false).commit();
		swipe(400, 100, 400);
		settle();
		swipe(400, 100, 400);
		settle();
		assertEquals(3, all.workspace.getCurrentScreen());
	}

	/** Reorder renumbers the indexes between the two positions, both ways; tiles follow. */
	@Test
	public void reorderKeepsIndexesContiguous() throws Exception {
		open();
		edit();
		all.reorderCells(0, 2);
		settle();
		assertEquals(java.util.Arrays.asList("com.example.b", "com.example.c", "com.example.a"), titles().subList(0, 3));
		all.reorderCells(3, 1);
		settle();
		assertEquals(java.util.Arrays.asList("com.example.b", "Sylavel Home", "com.example.c", "com.example.a"), titles().subList(0, 4));
		for (int i = 0; i < all.getItemCount(); i++) {
			assertEquals(i, all.appListManager.getItem(i).index);
			assertSame(all.appListManager.getItem(i), tile(i).getTag());
		}
	}

	/** A folder takes the first item's place and both items; the items after it move up. */
	@Test
	public void folderCreationTakesBothItemsAndTheFirstPlace() throws Exception {
		open();
		edit();
		all.createFolder(1, 2);
		settle();
		FolderInfo folder = (FolderInfo) all.appListManager.getItem(1);
		assertEquals(-200L, folder.container);
		assertEquals(java.util.Arrays.asList("com.example.b", "com.example.c"),
				java.util.Arrays.asList(String.valueOf(folder.contents.get(0).title), String.valueOf(folder.contents.get(1).title)));
		assertEquals(java.util.Arrays.asList("com.example.a", String.valueOf(folder.title), "Sylavel Home"), titles().subList(0, 3));
		assertTrue(tile(1) instanceof FolderIcon);
		assertEquals(2, all.appListManager.getItem(2).index);
	}

	/** A tap on a tile whose app is gone, in edit mode: the tile goes, and is not stored again. */
	@Test
	public void tapOnAGoneAppInEditModeRemovesItsTile() throws Exception {
		open();
		edit();
		int b = titles().indexOf("com.example.b");
		shadowOf(m.getPackageManager()).removeResolveInfosForIntent(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setClassName("com.example.b", "com.example.b.Main"), "com.example.b");
		tile(b).performClick();
		settle();
		assertFalse(all.isEditMode());
		assertEquals(0, java.util.Collections.frequency(ModelTestBase.appList(), "com.example.b"));
		assertFalse(titles().contains("com.example.b"));
	}

	/** Runs statements on applist.db, the all-apps list's own store, as a stored list left it. */
	static void sql(String... statements) {
		android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
				app().getDatabasePath("applist.db").getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
		for (String s : statements) {
			db.execSQL(s);
		}
		db.close();
	}

	/** The launcher goes away and comes back with all apps opened. */
	void restart() throws Exception {
		c.pause().stop().destroy();
		start();
		all = m.allApps;
		m.dockBar.cells.get(2).performClick();
		settle();
	}

	/** Stored indexes that do not add up renumber the list, but a hidden app stays hidden. */
	@Test
	public void renumberedListLeavesHiddenAppsHidden() throws Exception {
		open();
		sql("UPDATE applisttable SET container=-300 WHERE title='com.example.a'",
				"UPDATE applisttable SET itemIndex=50 WHERE title='com.example.c'");
		restart();
		assertFalse(titles().contains("com.example.a"));
		assertEquals(1, java.util.Collections.frequency(ModelTestBase.appList(), "com.example.a"));
		assertTrue(titles().contains("com.example.c"));
	}

	/** A stored row with no app to start is dropped at one start; the next start keeps the folders. */
	@Test
	public void droppedRowLeavesTheFoldersForTheNextStart() throws Exception {
		open();
		edit();
		all.createFolder(1, 2);
		settle();
		String folder = titles().get(1);
		all.setEditMode(false);
		settle();
		sql("UPDATE applisttable SET itemIndex=itemIndex+1 WHERE container=-200 AND itemIndex>=1",
				"INSERT INTO applisttable (title,intent,container,itemIndex,itemType,disabled) VALUES ('x','#Intent;action=x.y;end',-200,1,0,0)");
		restart();
		assertEquals(folder, titles().get(1));
		restart();
		assertEquals(folder, titles().get(1));
		assertTrue(all.appListManager.getItem(1) instanceof FolderInfo);
	}

	/** Once the sort dialog is closed with OK, a long press on the home screen asks what to add. */
	@Test
	public void afterSortingALongPressOnHomeOpensTheAddDialog() throws Exception {
		open();
		menu(7);
		android.app.Dialog sort = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		sort.findViewById(R.id.dialog_positive).performClick();
		settle();
		// Back twice: the first closes the help the menu showed, the second all apps.
		for (int i = 0; i < 2; i++) {
			m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			settle();
		}
		assertFalse(all.isOpen());
		// Robolectric runs the closing animation but never calls the view's onAnimationEnd, which hides all apps.
		all.onAnimationEnd();
		settle();
		CellLayout page = (CellLayout) w.getChildAt(w.getTargetPage());
		int[] point = page.cellToPoint(3, 3), at = new int[2];
		page.getLocationOnScreen(at);
		touch(android.view.MotionEvent.ACTION_DOWN, at[0] + point[0] + 5, at[1] + point[1] + 5);
		page.performLongClick();
		touch(android.view.MotionEvent.ACTION_UP, at[0] + point[0] + 5, at[1] + point[1] + 5);
		settle();
		android.app.Dialog add = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(add instanceof com.sylavel.app.dialog.ListDialog && add.isShowing());
	}
}
