/*
 * Drives a running MLauncher through WorkspaceBase to test the home pages. The tests cover page
 * swipes and the HOME intent, dragging shortcuts between cells and into folders, removal when a
 * package is uninstalled, CellLayout's vacant-cell search, drops from all-apps, and turning pages
 * while an item is held at the edge. cellCentre() turns a cell of the current page into a screen
 * point for touches. stored() reads an item's container, screen, cellX and cellY from the
 * favorites provider, so the tests check what was saved as well as what is shown.
 */
package com.sylavel.app.home;

import static org.junit.Assert.*;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkspaceTest extends WorkspaceBase {
	CellLayout page(int i) {
		return (CellLayout) w.getChildAt(i);
	}

	/** The screen point at the middle of a cell of the current page. */
	int[] cellCentre(int x, int y) {
		CellLayout pg = page(w.currentPage);
		// c and d are the points of cell (x, y) and of the cell diagonally after it; their average
		// is the cell's middle, offset by the page's place on screen.
		int[] p = new int[2], c = pg.cellToPoint(x, y), d = pg.cellToPoint(x + 1, y + 1);
		pg.getLocationOnScreen(p);
		return new int[] { p[0] + (c[0] + d[0]) / 2, p[1] + (c[1] + d[1]) / 2 };
	}

	int[] stored(String title) {
		// Matches rows by title and asserts that at least one exists; only the first is read.
		Cursor c = m.getContentResolver().query(FavoritesContract.CONTENT_URI, null, "title=?", new String[] { title }, null);
		assertTrue(c.moveToFirst());
		int[] r = { c.getInt(c.getColumnIndex("container")), c.getInt(c.getColumnIndex("screen")), c.getInt(c.getColumnIndex("cellX")), c.getInt(c.getColumnIndex("cellY")) };
		c.close();
		return r;
	}

	@Test
	public void swipeTurnsThePageAndHomeReturnsToTheDefault() throws Exception {
		start();
		// A swipe from x 400 to x 100 moves from page 0 to page 1.
		swipe(400, 100, 400);
		assertEquals(1, w.currentPage);
		Navigator nav = (Navigator) m.findViewById(R.id.workspaceNavigator);
		assertEquals(1, field(nav, "currentPage"));
		// The navigator shows four pages.
		assertEquals(4, field(nav, "pageCount"));
		// A new HOME intent to the running activity brings the workspace and navigator back to
		// page 0.
		c.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
		settle();
		assertEquals(0, w.currentPage);
		assertEquals(0, field(nav, "currentPage"));
	}

	@Test
	public void dragMovesAnItemToAnotherCell() {
		start();
		ShortcutInfo a = shortcut("a");
		View v = place(a, 0, 0, 0);
		int[] to = cellCentre(2, 3);
		// The launcher itself handles the long press that starts the drag.
		drag(v, m, to[0], to[1]);
		CellLayoutParams lp = (CellLayoutParams) v.getLayoutParams();
		assertEquals(2, lp.cellX);
		assertEquals(3, lp.cellY);
		// The saved row holds container -100, screen 0 and cell (2, 3).
		assertArrayEquals(new int[] { -100, 0, 2, 3 }, stored("a"));
	}

	@Test
	public void shortcutOnShortcutMakesAFolderAndAnotherJoinsIt() {
		start();
		View a = place(shortcut("a"), 0, 0, 0);
		View b = place(shortcut("b"), 0, 1, 0);
		View c2 = place(shortcut("c"), 0, 2, 0);
		// Dropping b onto a replaces them with a folder icon on page 0 holding both.
		drag(b, a);
		ShakeUserFolderIcon folder = null;
		for (int i = 0; i < page(0).getChildCount(); i++) {
			if (page(0).getChildAt(i) instanceof ShakeUserFolderIcon) folder = (ShakeUserFolderIcon) page(0).getChildAt(i);
		}
		assertNotNull(folder);
		UserFolderInfo info = (UserFolderInfo) folder.getTag();
		assertEquals(2, info.items.size());
		// b's stored container is now the folder's item id.
		assertEquals(info.itemId, stored("b")[0]);
		drag(c2, folder);
		assertEquals(3, info.items.size());
		assertEquals(info.itemId, stored("c")[0]);
		// Joining the folder takes c's own view off the page.
		assertNull(c2.getParent());
	}

	@Test
	public void removedPackageTakesItsShortcutsOff() {
		// The app is registered before start so the package manager can resolve it while the
		// launcher loads.
		ShortcutInfo gone = app("com.example.gone");
		start();
		View v = place(gone, 0, 1, 1);
		// The removal broadcast names only the package; the launcher drops both the view and the
		// stored row.
		m.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone")));
		settle();
		assertNull(v.getParent());
		Cursor c = m.getContentResolver().query(FavoritesContract.CONTENT_URI, null, "title=?", new String[] { "com.example.gone" }, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	/** Vacant-cell and nearest-area search of a real page, with one 2x1 item at the top left. */
	@Test
	public void vacantAndNearestSearch() {
		start();
		CellLayout p = page(0);
		View big = m.createShortcutIcon(p, shortcut("big"));
		w.addViewToPage(big, 0, 0, 0, 2, 1, false);
		settle();
		int cols = p.getCountX(), rows = p.getCountY();
		boolean[] occ = p.getOccupiedCells();
		// Occupancy is row-major: indexes 0 and 1 are the 2x1 item, 2 is the next free cell, and
		// cols is the first cell of row 1.
		assertTrue(occ[0] && occ[1] && !occ[2] && !occ[cols]);
		CellLayoutInfo info = p.findAllVacantCells(null, null);
		// occupied is true here, and false for the full page below.
		assertTrue(info.occupied);
		int[] topLeft = p.cellToPoint(0, 0);
		// nearest free 1x1 to the item's corner is the cell below it; nothing wider than the page fits
		assertArrayEquals(new int[] { 0, 1 }, p.findNearestVacantArea(topLeft[0], topLeft[1], 1, 1, info, null));
		// A span one wider than the page never fits, so the search returns null.
		assertNull(p.findNearestVacantArea(0, 0, cols + 1, 1, info, null));
		int[] xy = new int[2];
		// The first free area spanning the full width starts at row 1.
		assertTrue(info.findCell(xy, cols, 1, false));
		assertArrayEquals(new int[] { 0, 1 }, xy);
		// ignoring the item frees its cells again
		assertEquals(2, p.findAllVacantCells(null, big).vacantCells.stream().filter(v -> v.y == 0 && v.x == 0 && v.spanY == 1 && v.spanX <= 2).count());
		// a full page has no vacant cell
		boolean[] full = new boolean[cols * rows];
		java.util.Arrays.fill(full, true);
		// With every cell marked taken, occupied comes back false.
		assertFalse(p.findAllVacantCells(full, null).occupied);
		int[] cell = new int[2];
		// Points off the page are clamped: x -5 gives column 0 and a huge y gives the last row.
		p.pointToCell(-5, 100000, cell);
		assertArrayEquals(new int[] { 0, rows - 1 }, cell);
	}

	@Test
	public void appLongPressedInAllAppsDropsOnAPage() {
		app("com.example.a");
		start();
		m.showAllApps(false);
		settle();
		// The first tile of the first all-apps page is the only registered app.
		android.view.ViewGroup grid = (android.view.ViewGroup) m.allApps.workspace.getChildAt(0);
		View tile = grid.getChildAt(0);
		int[] to = cellCentre(1, 2);
		// The all-apps view handles the long press, and the drop closes it.
		drag(tile, m.allApps, to[0], to[1]);
		assertFalse(m.isAllAppsOpen());
		assertArrayEquals(new int[] { -100, 0, 1, 2 }, stored("com.example.a"));
		// Page 0 then holds only the dropped app.
		assertEquals(1, page(0).getChildCount());
	}

	/** Without looping, an item held at a side of the screen turns to the page next to the current one. */
	@Test
	public void itemHeldAtTheEdgeTurnsToTheNeighbourPageWithoutLooping() {
		start();
		// Looping is turned off and committed synchronously before the page turns.
		android.preference.PreferenceManager.getDefaultSharedPreferences(m).edit().putBoolean("workspace_loop_checkbox_preference", false).commit();
		settle();
		swipe(400, 100, 400);
		assertEquals(1, w.currentPage);
		View v = place(shortcut("a"), 1, 1, 1);
		int[] a = centre(v);
		touch(MotionEvent.ACTION_DOWN, a[0], a[1]);
		m.onLongClick(v);
		touch(MotionEvent.ACTION_MOVE, 300, a[1]);
		// Holding the item at x 470, near the right edge of the 480-wide layout, turns from page 1
		// to page 2.
		touch(MotionEvent.ACTION_MOVE, 470, a[1]);
		settle();
		assertEquals(2, w.currentPage);
		// Moving to x 10 at the left edge turns back to page 1.
		touch(MotionEvent.ACTION_MOVE, 10, a[1]);
		settle();
		assertEquals(1, w.currentPage);
		touch(MotionEvent.ACTION_UP, 10, a[1]);
		settle();
	}
}
