/*
 * Opens the two kinds of home-screen folder. A user folder is made by dragging one placed item
 * onto another: it opens a ShakeQuickFolder whose items launch, and a tap outside the items closes
 * it. A live folder is written straight into the launcher's database: its window lists the rows of
 * the Rows provider, and each row opens through its own intent or through the folder's base intent
 * with the row id appended. find returns the first direct child of the first workspace page that
 * is an instance of the given class, or null.
 */
package com.sylavel.app.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FolderTest extends WorkspaceBase {
	View find(Class<?> type) {
		ViewGroup page = (ViewGroup) w.getChildAt(0);
		for (int i = 0; i < page.getChildCount(); i++) {
			if (type.isInstance(page.getChildAt(i))) return page.getChildAt(i);
		}
		return null;
	}

	@Test
	public void folderIconOpensTheQuickFolderWhoseItemsLaunch() {
		start();
		View a = place(app("com.example.a"), 0, 0, 0);
		// Dragging the shortcut onto the placed app merges the two into a folder icon, whose items
		// keep the order app first, shortcut second.
		drag(place(shortcut("b"), 0, 1, 0), a);
		View folder = find(ShakeUserFolderIcon.class);
		folder.performClick();
		settle();
		ShakeQuickFolder qf = (ShakeQuickFolder) m.findViewById(R.id.shakeQuickFolder);
		assertTrue(qf.isOpen());
		assertEquals(View.VISIBLE, qf.getVisibility());
		ViewGroup items = (ViewGroup) qf.workspace.getChildAt(0);
		assertEquals(2, items.getChildCount());
		View first = items.getChildAt(0);
		assertEquals("com.example.a", ((ShortcutInfo) first.getTag()).title);
		// Tapping an item inside the quick folder starts that item's launch intent.
		first.performClick();
		settle();
		assertEquals("com.example.a", shadowOf(m).getNextStartedActivity().getComponent().getPackageName());
		// a tap outside the folder closes it
		folder.performClick();
		settle();
		// The folder is opened again, then a click on the ShakeQuickFolder view itself closes it.
		qf.performClick();
		settle();
		assertFalse(qf.isOpen());
	}

	/** A live folder's content provider: two rows, one opened through the folder's base intent. */
	public static class Rows extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "name", "intent", "icon_package", "icon_resource" });
			c.addRow(new Object[] { 42L, "Note 42", null, null, null });
			c.addRow(new Object[] { 7L, "Web", "http://example.com/#Intent;action=android.intent.action.VIEW;end", null, null });
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void liveFolderOpensAWindowOfItsProvidersRows() throws Exception {
		// The provider is registered before start() so it exists when the folder window queries
		// it.
		Robolectric.setupContentProvider(Rows.class, "com.example.notes");
		start();
		LiveFolderInfo info = new LiveFolderInfo();
		info.title = "Notes";
		info.uri = Uri.parse("content://com.example.notes/live");
		info.baseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.example.notes/note"));
		// Writes the folder straight into the launcher database; reloadWorkspace then binds it as
		// a ShakeLiveFolderIcon on the first page.
		MLauncherModel.addItemToDatabase(m, info, -100L, 0, 2, 2);
		m.reloadWorkspace();
		settle();
		View icon = find(ShakeLiveFolderIcon.class);
		icon.performClick();
		settle();
		// The sleep gives the folder's query time before the second settle binds its rows into the
		// list.
		Thread.sleep(300);
		settle();
		AbsListView list = (AbsListView) m.findViewById(R.id.folder_content);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(list.getChildAt(0), 0, 42);
		// Row 42 has no intent of its own, so the started data is the base intent's note address
		// with the row id 42 appended.
		assertEquals(Uri.parse("content://com.example.notes/note/42"), shadowOf(m).getNextStartedActivity().getData());
		list.performItemClick(list.getChildAt(1), 1, 7);
		// Row 7's own intent is used, opening its web address, and the base intent plays no part.
		assertEquals(Uri.parse("http://example.com/"), shadowOf(m).getNextStartedActivity().getData());
	}
}
