/*
 * Tests the favorites and dock-bar content provider through the application's ContentResolver. The
 * tests cover inserts and the ids they return, updates and deletes addressed by item URIs, and
 * change notifications. Each test builds rows with values(), reads titles back with title(), and
 * drainWorker blocks after every test until the model's shared worker has run an empty task.
 */
package com.sylavel.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings provider the manifest registers, reached through the content resolver. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @After
    public void drainWorker() throws Exception {
        // The empty task is submitted and then awaited with get(), which blocks until it has run
        // and rethrows anything it threw.
        MLauncherModel.worker.submit(() -> { }).get();
    }

    private static ContentValues values(String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        // Every favorites row built here gets container -100; the dock insert below removes that
        // column again.
        values.put("container", -100);
        return values;
    }

    private String title(Uri uri) {
        Cursor c = resolver.query(uri, null, null, null, null);
        try {
            // If the query matches no row, moveToFirst is false and the helper returns null; the
            // delete test relies on that after removing a row.
            return c.moveToFirst() ? c.getString(c.getColumnIndex("title")) : null;
        } finally {
            // The cursor is closed in the finally block, so it is also released when reading the
            // column throws.
            c.close();
        }
    }

    @Test
    public void insertGivesTheNextIdOrKeepsTheGivenOneAndReturnsItInTheUri() {
        // The first insert goes through the no-notify URI and the second through the plain one,
        // but both draw their ids from the same sequence.
        Uri first = resolver.insert(FavoritesContract.CONTENT_URI_NO_NOTIFY, values("a"));
        Uri second = resolver.insert(FavoritesContract.CONTENT_URI, values("b"));
        // The returned URI is the favorites path with the new id appended, for example
        // ".../favorites/1" when the new id is 1.
        assertEquals("content://com.sylavel.app.home.msettings/favorites/" + ContentUris.parseId(first), first.toString());
        assertEquals(ContentUris.parseId(first) + 1, ContentUris.parseId(second));

        // The dock's slots come with their fixed ids.
        ContentValues slot = values("slot");
        // A dock slot carries no container column but an explicit _id, 17, which the provider
        // keeps instead of assigning the next id.
        slot.remove("container");
        slot.put("_id", 17);
        slot.put("type", 4);
        Uri dock = resolver.insert(DockBarContract.CONTENT_URI, slot);
        assertEquals(DockBarContract.uriForId(17), dock);
        assertEquals("slot", title(dock));
        // A taken id is refused.
        assertNull(resolver.insert(DockBarContract.CONTENT_URI, slot));
    }

    @Test
    public void itemUriAddressesOneRowTogetherWithTheSelection() {
        long a = ContentUris.parseId(resolver.insert(FavoritesContract.CONTENT_URI, values("a")));
        long b = ContentUris.parseId(resolver.insert(FavoritesContract.CONTENT_URI, values("b")));
        ContentValues renamed = new ContentValues();
        renamed.put("title", "renamed");
        assertEquals(1, resolver.update(FavoritesContract.uriForId(a), renamed, null, null));
        // Row b exists, but the selection is ANDed with the id and its container is -100, not 5,
        // so no row matches and b keeps its title.
        assertEquals(0, resolver.update(FavoritesContract.uriForId(b), renamed, "container=?", new String[] { "5" }));
        assertEquals("renamed", title(FavoritesContract.uriForId(a)));
        assertEquals("b", title(FavoritesContract.uriForId(b)));

        // Deleting by item URI removes only row a, leaving one row in the whole table.
        assertEquals(1, resolver.delete(FavoritesContract.uriForId(a), null, null));
        assertNull(title(FavoritesContract.uriForId(a)));
        Cursor all = resolver.query(FavoritesContract.CONTENT_URI, null, null, null, null);
        assertEquals(1, all.getCount());
        all.close();
    }

    @Test
    public void writesNotifyTheTableUnlessNotifyIsFalse() {
        final ArrayList<Uri> changes = new ArrayList<Uri>();
        // Passing true for descendants means a change reported on an item URI would also reach
        // this observer.
        resolver.registerContentObserver(FavoritesContract.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        });
        long id = ContentUris.parseId(resolver.insert(FavoritesContract.CONTENT_URI_NO_NOTIFY, values("quiet")));
        resolver.update(FavoritesContract.uriForId(id), values("still quiet"), null, null);
        // Neither the no-notify insert nor the item-URI update that follows it may report a
        // change.
        assertEquals(0, changes.size());

        resolver.insert(FavoritesContract.CONTENT_URI_NOTIFY, values("loud"));
        // The delete is addressed by an item URI built by hand.
        resolver.delete(Uri.parse("content://com.sylavel.app.home.msettings/favorites/" + id), null, null);
        // Nothing written, nothing told.
        resolver.delete(FavoritesContract.CONTENT_URI, "_id=?", new String[] { "999" });
        // Only the notifying insert and the one real delete are counted: 2 changes.
        assertEquals(2, changes.size());
        // Both changes are reported on the table URI, not on the item URI the delete was addressed
        // to.
        assertEquals(FavoritesContract.CONTENT_URI, changes.get(0));
        assertEquals(FavoritesContract.CONTENT_URI, changes.get(1));
    }
}
