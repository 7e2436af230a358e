/*
 * Drives the dock bar of a started launcher through Robolectric. Tapping a slot launches its
 * intent or toggles all apps. An empty slot takes an application or a folder from a list dialog,
 * and drags move items between slots and the home page. Unread call and message counts show as
 * badges, paging wraps only while the loop preference is set, and a stored slot with an intent
 * that cannot be parsed still loads. The helpers build on each other: emptySlotOnPageTwo swipes
 * the dock forward, newFolder turns that slot into a folder, and rename opens the folder and sets
 * its title, so each expects start() to have run with the dock on its first page.
 */
package com.sylavel.app.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.view.View;
import android.widget.ListView;

import com.sylavel.app.dialog.InputDialog;
import com.sylavel.app.dialog.ListDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DockTest extends WorkspaceBase {
	/**
	 * cells holds every slot of every dock page in one list, since its size equals maxPage times
	 * cellsPerPage, so an index past the first page reaches a slot on a later page.
	 */
	BitmapIconView cell(int i) {
		return m.dockBar.cells.get(i);
	}

	/** Slot 5, on the dock's second page, reached by a swipe along the dock. */
	BitmapIconView emptySlotOnPageTwo() {
		// A swipe from x 400 to x 100 at y 740 moves right to left and advances the dock; the
		// assertion checks it landed on the second page, index 1.
		swipe(400, 100, 740);
		assertEquals(1, m.dockBar.currentPage);
		BitmapIconView slot = cell(5);
		// Type 4 is what a slot reads after a drag empties it, so this checks the slot is free
		// before a test fills it.
		assertEquals(4, slot.getItemInfo().type);
		return slot;
	}

	/** A folder made in slot 5 from the empty slot's picker. */
	BitmapIconView newFolder() {
		BitmapIconView folder = emptySlotOnPageTwo();
		folder.performClick();
		settle();
		// Row 2 of the empty slot's list dialog makes a folder, after which the slot's item type
		// reads 2.
		pickRow(2);
		assertEquals(2, folder.getItemInfo().type);
		return folder;
	}

	/** Opens the folder and renames it through its title. */
	ShakeQuickFolder rename(BitmapIconView folder, String name) {
		folder.performClick();
		settle();
		// The tap on the folder slot has opened the quick folder view, which is found by id in the
		// activity.
		ShakeQuickFolder qf = (ShakeQuickFolder) m.findViewById(R.id.shakeQuickFolder);
		assertTrue(qf.isOpen());
		qf.findViewById(R.id.shakeQuickFolderName).performClick();
		settle();
		// The tap on the folder's name view opened an InputDialog, and the settle before this line
		// lets it show so it is the latest dialog.
		InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
		dialog.getEditText().setText(name);
		// Confirming applies the new title, and the settle lets the rename finish before the
		// folder is handed back.
		dialog.findViewById(R.id.dialog_positive).performClick();
		settle();
		return qf;
	}

	/**
	 * Clicks a row of the most recent ListDialog, passing the row as both position and id;
	 * getChildAt needs that row already laid out in the list.
	 */
	void pickRow(int row) {
		ListView list = ((ListDialog) ShadowDialog.getLatestDialog()).getListView();
		list.performItemClick(list.getChildAt(row), row, row);
		settle();
	}

	@Test
	public void tapLaunchesTheSlotsIntent() {
		start();
		cell(0).performClick();
		Intent started = shadowOf(m).getNextStartedActivity();
		// The first dock slot starts an activity in the system dialer's package.
		assertEquals("com.android.dialer", started.getComponent().getPackageName());
	}

	@Test
	public void allAppsSlotTogglesAllApps() {
		start();
		cell(2).performClick();
		settle();
		assertTrue(m.isAllAppsOpen());
		// A second tap on the same slot closes what the first tap opened, so slot 2 toggles all
		// apps rather than only opening it.
		cell(2).performClick();
		settle();
		assertFalse(m.isAllAppsOpen());
	}

	@Test
	public void emptySlotTakesAnApplicationFromThePicker() {
		ShortcutInfo app = app("com.example.notes");
		start();
		BitmapIconView slot = emptySlotOnPageTwo();
		slot.performClick();
		settle();
		// Row 0 asks for an application: the launcher starts ACTION_PICK_ACTIVITY for a result,
		// and the test answers with the app's own launch intent.
		pickRow(0);
		Intent pick = shadowOf(m).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.getAction());
		shadowOf(m).receiveResult(pick, Activity.RESULT_OK, app.intent);
		settle();
		assertEquals(0, slot.getItemInfo().type);
		assertEquals("com.example.notes", slot.getItemInfo().title);
		// The dock row whose _id is 5 now stores type 0, so a slot's index in cells and its row id
		// in the dock provider are the same number.
		Cursor c = m.getContentResolver().query(DockBarContract.CONTENT_URI, null, "_id=5", null, null);
		assertTrue(c.moveToFirst());
		assertEquals(0, c.getInt(c.getColumnIndex("type")));
		c.close();
	}

	@Test
	public void dragMovesAnItemToAPageOrAnEmptySlotOnly() {
		start();
		// Dropping slot 3 on an occupied slot 4 moves nothing: both titles stay where they were,
		// and the launcher shows the dockbar_message_delete_icon toast instead.
		drag(cell(3), cell(3), centre(cell(4))[0], centre(cell(4))[1]);
		assertEquals("Browser", cell(4).getItemInfo().title);
		assertEquals("Contacts", cell(3).getItemInfo().title);
		assertEquals(m.getString(R.string.dockbar_message_delete_icon), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// onto the home page: a shortcut there, the slot emptied
		int[] to = centre(w.getChildAt(0));
		// A drop at the centre of the first home page puts a shortcut there and leaves slot 3
		// empty, with type 4.
		drag(cell(3), cell(3), to[0], to[1]);
		assertEquals(4, cell(3).getItemInfo().type);
		View dropped = w.getChildAt(0) instanceof android.view.ViewGroup ? ((android.view.ViewGroup) w.getChildAt(0)).getChildAt(0) : null;
		assertEquals("Contacts", ((ShortcutInfo) dropped.getTag()).title);
		// onto the emptied slot
		drag(cell(4), cell(4), centre(cell(3))[0], centre(cell(3))[1]);
		// Browser now sits in slot 3 and slot 4 is empty, so a slot emptied by an earlier drag
		// takes a new item.
		assertEquals("Browser", cell(3).getItemInfo().title);
		assertEquals(4, cell(4).getItemInfo().type);
	}

	@Test
	public void folderSlotOpensRenamesAndGivesUpAChild() throws Exception {
		start();
		BitmapIconView folder = newFolder();
		// a home shortcut dropped on the folder slot becomes its child
		View a = place(app("com.example.notes"), 0, 0, 0);
		// Dropping the placed home shortcut on the folder slot adds it to the folder's children
		// instead of swapping or refusing it.
		drag(a, folder);
		assertEquals(1, folder.getItemInfo().children.size());
		ShakeQuickFolder qf = rename(folder, "Work");
		assertEquals("Work", folder.getItemInfo().title);
		// dragging the child out onto the home page takes it out of the folder
		folder.performClick();
		settle();
		View child = ((android.view.ViewGroup) qf.workspace.getChildAt(0)).getChildAt(0);
		int[] to = centre(w.getChildAt(0));
		// The drag starts from the quick folder's own workspace, and the drop on the home page
		// takes the child out, leaving zero children.
		drag(child, qf.workspace, to[0], to[1]);
		assertEquals(0, folder.getItemInfo().children.size());
	}

	/** A bookmark names no application; in a dock folder it stays through the folder's rename. */
	@Test
	public void bookmarkInADockFolderStaysThroughARename() throws Exception {
		start();
		BitmapIconView folder = newFolder();
		// The shortcut's intent carries only a web address, with no component, and the assertion
		// below checks that the data string is still there after the folder is renamed.
		drag(place(shortcut("news.example"), 0, 0, 0), folder);
		rename(folder, "Reading");
		assertEquals("Reading", folder.getItemInfo().title);
		assertEquals("http://news.example/", folder.getItemInfo().children.get(0).intent.getDataString());
	}

	/** The phone's call log and message store, holding unread entries. */
	public static class Unread extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id" });
			int n = "call_log".equals(u.getAuthority()) ? 3 : "sms".equals(u.getAuthority()) ? 2 : 0;
			for (int i = 0; i < n; i++) c.addRow(new Object[] { i });
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void callAndMessageSlotsShowUnreadCounts() throws Exception {
		start();
		// The providers are registered after start(), so nothing is counted until the change
		// notice below makes the dock query again.
		Robolectric.setupContentProvider(Unread.class, "call_log");
		Robolectric.setupContentProvider(Unread.class, "sms");
		Robolectric.setupContentProvider(Unread.class, "mms");
		// One change notice on the call log URI is followed by both the call badge and the message
		// badge; the settle lets the recount run.
		m.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
		settle();
		assertEquals(3, field(cell(0), "badgeCount"));
		assertEquals(2, field(cell(1), "badgeCount"));
		// Slot 3 is not a call or message slot, so its badge stays 0.
		assertEquals(0, field(cell(3), "badgeCount"));
	}

	/** The dock pages wrap around while looping, and stop at the ends when not. */
	@Test
	public void dockPagingLoopsOnlyWhenSet() {
		start();
		// A swipe from x 100 to x 400 goes backward from page 0 and, with looping on as it starts
		// here, wraps to the last page, maxPage - 1; the next forward swipe wraps back to 0.
		swipe(100, 400, 740);
		assertEquals(m.dockBar.maxPage - 1, m.dockBar.currentPage);
		swipe(400, 100, 740);
		assertEquals(0, m.dockBar.currentPage);
		// commit writes the preference at once, and the settle lets the dock pick up the change
		// before the next swipe.
		android.preference.PreferenceManager.getDefaultSharedPreferences(m).edit().putBoolean("workspace_loop_checkbox_preference", false).commit();
		settle();
		swipe(100, 400, 740);
		// With looping off, a backward swipe on page 0 stays there, and a forward swipe still
		// reaches page 1.
		assertEquals(0, m.dockBar.currentPage);
		swipe(400, 100, 740);
		assertEquals(1, m.dockBar.currentPage);
	}

	/** A stored slot whose intent does not parse still loads, with an intent of its own. */
	@Test
	public void slotWithAnUnreadableIntentStillLoadsTheWholeDock() {
		start();
		// Finds the lowest _id among slots of type 0 or 1, ordered by _id, to be the row that gets
		// the bad intent.
		Cursor q = m.getContentResolver().query(DockBarContract.CONTENT_URI, null, "type=0 or type=1", null, "_id");
		assertTrue(q.moveToFirst());
		long first = q.getLong(q.getColumnIndex("_id"));
		q.close();
		ContentValues v = new ContentValues();
		// no ";end"
		v.put("intent", "#Intent;action=android.intent.action.MAIN");
		m.getContentResolver().update(DockBarContract.CONTENT_URI, v, "_id=" + first, null);
		// Pausing, stopping and destroying the activity, then calling start() again, builds a new
		// launcher that reads the dock back from the provider, including the damaged row.
		c.pause().stop().destroy();
		start();
		// The dock still binds every slot of every page, and cell 0 gets an intent that is not
		// null and not the same object as cell 1's.
		assertEquals(m.dockBar.maxPage * m.dockBar.cellsPerPage, m.dockBar.cells.size());
		assertNotNull(cell(0).getItemInfo().intent);
		assertNotSame(cell(0).getItemInfo().intent, cell(1).getItemInfo().intent);
	}
}
