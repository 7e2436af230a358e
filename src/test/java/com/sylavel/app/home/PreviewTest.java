/*
 * Tests for the screen manager opened from menu entry 11. open() places one shortcut on page 0 and
 * keeps the PreviewScreens view, and each test then taps a preview, its home or delete button, the
 * add button, or drags one preview onto another. Results are read back from the current page, the
 * screen count kept in shared preferences, and the page that holds the placed shortcut.
 */
package com.sylavel.app.home;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest extends WorkspaceBase {
	/**
	 * This is set by open(), so a test must call open() before using it.
	 */
	PreviewScreens ps;

	/** The launcher with a shortcut on page 0, and the screen manager opened from the menu. */
	View open() throws Exception {
		start();
		// The returned view is kept so that its parent page can show where a moved screen ended
		// up.
		View a = place(shortcut("a"), 0, 0, 0);
		menu(11);
		ps = (PreviewScreens) m.findViewById(R.id.preview_screens);
		assertEquals(View.VISIBLE, ps.getVisibility());
		assertEquals(5, ps.getChildCount()); // four previews and the add button
		return a;
	}

	@Test
	public void tapOnAPreviewGoesToItsScreen() throws Exception {
		open();
		ps.getChildAt(2).performClick();
		settle();
		// Tapping the preview at child 2 shows page 2 and closes the screen manager.
		assertEquals(2, w.currentPage);
		assertNotEquals(View.VISIBLE, ps.getVisibility());
	}

	@Test
	public void addButtonAddsAScreenAndTheCrossDeletesAnEmptyOne() throws Exception {
		open();
		// Child 4 is the add button, so this brings the count to five screens.
		ps.getChildAt(4).performClick();
		settle();
		assertEquals(5, w.getChildCount());
		// The screen count is also kept in the "MLauncher_Other" preferences, and that stored
		// value has to follow each add and delete.
		assertEquals(5, m.getSharedPreferences("MLauncher_Other", 0).getInt("screenCount", 0));
		// Screen 3 holds no items, since the only shortcut is on page 0, so its cross is allowed
		// to delete it.
		ps.getChildAt(3).findViewById(R.id.del_button).performClick();
		settle();
		assertEquals(4, w.getChildCount());
		assertEquals(4, m.getSharedPreferences("MLauncher_Other", 0).getInt("screenCount", 0));
	}

	@Test
	public void homeButtonSetsTheDefaultScreenThatHomeReturnsTo() throws Exception {
		open();
		ps.getChildAt(1).findViewById(R.id.previewHomeScreenBtn).performClick();
		settle();
		// The home button stores the screen index under "default_home_screen" in the default
		// preferences.
		assertEquals(1, android.preference.PreferenceManager.getDefaultSharedPreferences(m).getInt("default_home_screen", -1));
		// The manager is hidden before the HOME intent, so the return to the default screen is
		// seen on the workspace.
		m.hidePreviewScreens();
		c.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
		settle();
		assertEquals(1, w.currentPage);
	}

	/** A long press on the preview of screen `from` and a drop on the right part of screen `onto`'s. */
	void move(int from, int onto) {
		// Previews are found by the index in their CellState tag rather than by child position, so
		// the lookup works after earlier moves.
		View dragged = null, target = null;
		for (int i = 0; i < ps.getChildCount(); i++) {
			Object tag = ps.getChildAt(i).getTag();
			if (tag instanceof CellState && ((CellState) tag).index == from) dragged = ps.getChildAt(i);
			if (tag instanceof CellState && ((CellState) tag).index == onto) target = ps.getChildAt(i);
		}
		int[] s = centre(dragged), d = new int[2];
		target.getLocationOnScreen(d);
		touch(MotionEvent.ACTION_DOWN, s[0], s[1]);
		ps.onLongClick(dragged);
		// The drop point is 5 pixels inside the right edge of the target preview, at half its
		// height.
		int x = d[0] + target.getWidth() - 5, y = d[1] + target.getHeight() / 2;
		// Three moves at one-pixel steps come before the up event, so the drag sees movement on
		// the target before the drop.
		touch(MotionEvent.ACTION_MOVE, x, y);
		touch(MotionEvent.ACTION_MOVE, x, y + 1);
		touch(MotionEvent.ACTION_MOVE, x, y + 2);
		touch(MotionEvent.ACTION_UP, x, y + 2);
		settle();
	}

	@Test
	public void longPressDragMovesAScreen() throws Exception {
		View a = open();
		move(0, 2);
		m.hidePreviewScreens();
		settle();
		// The shortcut's parent is its page, so the page's index in the workspace shows where
		// screen 0 went.
		assertEquals(2, w.indexOfChild((View) a.getParent()));
	}

	@Test
	public void aMovedScreenTakesTheNextMoveOntoIt() throws Exception {
		View a = open();
		move(0, 2);
		// the screen now first is dropped on the one just moved, which makes room for it
		move(0, 2);
		m.hidePreviewScreens();
		settle();
		assertEquals(1, w.indexOfChild((View) a.getParent()));
	}
}
