/*
 * Robolectric tests for the three jobs of the home model. Each test seeds rows in the favorites
 * and dock providers or packages in the shadow package manager before start(), so the first load
 * reads them. It then checks what was bound in four places: the workspace pages, the static
 * MLauncher.folders map, the dock and the all-apps list with its applist.db store. Every action
 * that reaches the model's worker is followed by settle(), because the results land
 * asynchronously. The third test restarts the launcher, so it checks what was written to the
 * database rather than what is held in memory.
 */
package com.sylavel.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.sylavel.app.dialog.InputDialog;

import java.util.Arrays;

import jp.co.weltalin.android.ycommonwidget.YCommonWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The three jobs of the home model: load and bind, store and keep, follow package changes. */
@RunWith(RobolectricTestRunner.class)
public class ModelJobsTest extends ModelTestBase {
    @Test
    public void startBindsStoredItemsFoldersWidgetDockAndAllApps() throws Exception {
        ComponentName mail = install("com.example.mail", "Mail");
        // The arguments are type, title, intent, container, screen, cellX and cellY; the -100
        // container is the one the bound workspace rows carry in the stored() output. Mail
        // therefore sits on page 1 at cell (2,3).
        favorite(0, "Mail", launch(mail), -100, 1, 2, 3);
        // The returned row id is reused as the container of the next row, which puts "Inside" into
        // Box.
        long box = favorite(2, "Box", null, -100, 0, 1, 1);
        favorite(1, "Inside", new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/")), box, 0, 0, 0);
        // The shadow widget id 7 is bound to the provider before its row is inserted, so the
        // loader can resolve the widget when it reads the row.
        shadowOf(AppWidgetManager.getInstance(app())).bindAppWidgetId(7, new ComponentName(app(), YCommonWidgetProvider.class));
        ContentValues widget = new ContentValues();
        widget.put("itemType", 4);
        widget.put("appWidgetId", 7);
        widget.put("container", -100);
        widget.put("screen", 2);
        widget.put("cellX", 0);
        widget.put("cellY", 1);
        widget.put("spanX", 4);
        widget.put("spanY", 2);
        // Widget rows are inserted by hand because favorite() always stores a 1x1 span, and this
        // widget needs 4x2.
        app().getContentResolver().insert(FavoritesContract.CONTENT_URI_NO_NOTIFY, widget);
        for (int slot = 0; slot < 25; slot++) {
            ContentValues dock = new ContentValues();
            dock.put("_id", slot);
            // Slot 0 gets type 1, slots with slot % 5 == 2 get type 3, and all others get type 4.
            // For example, slot 7 gives 7 % 5 = 2, which is type 3, as checked below.
            dock.put("type", slot == 0 ? 1 : slot % 5 == 2 ? 3 : 4);
            dock.put("container", -1);
            // Only slot 0 is given a launch intent and a title; the other 24 rows are stored
            // without either.
            if (slot == 0) {
                dock.put("intent", launch(mail).toUri(0));
                dock.put("title", "Mail");
            }
            app().getContentResolver().insert(DockBarContract.CONTENT_URI, dock);
        }

        MLauncher launcher = start();

        // The list is passed as the failure message so a mismatch shows every bound item.
        assertTrue(home(launcher).toString(), home(launcher).containsAll(Arrays.asList("Mail 1 2 3", "Box 0 1 1", "widget 2 0 1")));
        // Only three items are on the workspace, because "Inside" is held by the folder rather
        // than placed on a page.
        assertEquals(3, home(launcher).size());
        // The folder map is keyed by item id, so the id returned for Box finds its in-memory
        // folder.
        UserFolderInfo folder = (UserFolderInfo) MLauncher.folders.get(box);
        assertEquals("Inside", folder.items.get(0).title);
        assertEquals(7, ((AppWidgetItem) viewAt(launcher, 2, 0, 1).getTag()).appWidgetId);
        // The dock has one cell for each of the 25 stored dock rows.
        assertEquals(25, launcher.dockBar.cells.size());
        assertEquals(mail, launcher.dockBar.items.get(0).intent.getComponent());
        assertEquals(3, launcher.dockBar.items.get(7).type);
        assertTrue(allApps(launcher).contains("Mail"));
        // appList() reads applist.db directly, so this checks the stored list and not only the
        // bound one.
        assertTrue(appList().contains("Mail"));
    }

    @Test
    public void packageAddedUpdatedAndRemovedReachAllAppsHomeAndDock() throws Exception {
        ComponentName mail = install("com.example.mail", "Mail");
        favorite(0, "Mail", launch(mail), -100, 0, 0, 0);
        MLauncher launcher = start();
        // The tag and its icon are captured now, so the later reinstall can be seen to replace the
        // icon object on this same shortcut.
        ShortcutInfo shortcut = (ShortcutInfo) viewAt(launcher, 0, 0, 0).getTag();
        Bitmap before = shortcut.getIcon();
        // Dock slot 1 is filled with Mail in memory only, so the removal at the end can be seen to
        // clear a dock slot.
        DockItemInfo slot = launcher.dockBar.cells.get(1).getItemInfo();
        slot.update(launch(mail), before, 0, "Mail");

        install("com.example.notes", "Notes");
        // Installing alone changes nothing in the launcher; the package broadcast with a package:
        // URI is what makes the model react.
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, packageUri("com.example.notes")));
        settle();
        assertTrue(allApps(launcher).contains("Notes"));
        assertTrue(appList().contains("Notes"));

        // Reinstalling under the same package name with a new label, together with EXTRA_REPLACING
        // below, turns the add broadcast into an update of an existing app.
        install("com.example.mail", "Mail 2");
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, packageUri("com.example.mail"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        settle();
        assertTrue(allApps(launcher).toString(), allApps(launcher).contains("Mail 2"));
        // assertNotSame compares references, so it passes only if the shortcut now holds a
        // different Bitmap object.
        assertNotSame(before, shortcut.getIcon());

        // The package is removed from the shadow package manager before the broadcast, so a lookup
        // done by the model no longer finds it.
        shadowOf(app().getPackageManager()).removePackage("com.example.mail");
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, packageUri("com.example.mail")));
        settle();
        assertFalse(allApps(launcher).contains("Mail 2"));
        assertFalse(appList().contains("Mail 2"));
        // Removal clears both the bound workspace and the stored favorites rows, and it clears the
        // dock slot's intent.
        assertEquals("[]", home(launcher).toString());
        assertEquals("[]", stored().toString());
        assertNull(slot.intent);
    }

    @Test
    public void addedMovedRenamedAndRemovedItemsAreThereAfterARestart() throws Exception {
        // The page 2 shortcut "Gone" is there only to be dropped with its page by removeScreen(2).
        ComponentName mail = install("com.example.mail", "Mail");
        favorite(0, "Mail", launch(mail), -100, 0, 0, 0);
        long box = favorite(2, "Box", null, -100, 0, 1, 0);
        favorite(0, "Gone", launch(mail), -100, 2, 0, 0);
        MLauncher launcher = start();

        // Add: a long press on an empty cell, the folder entry of the add dialog, the picker's answer.
        ShadowActivity.IntentForResult picker = addDialog(launcher, 3, 3, 2);
        // Entry 2 of the add dialog starts the folder picker with request code 8.
        assertEquals(8, picker.requestCode);
        // The picker's reply names the group-folder entry, which makes the launcher create a new
        // folder at the pressed cell (3,3).
        shadowOf(launcher).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, launcher.getString(R.string.group_folder)));
        settle();
        // The new folder is both bound at (3,3) and registered in the folder map under its own
        // item id.
        FolderData added = (FolderData) viewAt(launcher, 0, 3, 3).getTag();
        assertEquals(added, MLauncher.folders.get(added.itemId));

        // Rename: the folder opened, its name clicked, a new name confirmed.
        viewAt(launcher, 0, 1, 0).performClick();
        settle();
        launcher.findViewById(R.id.shakeQuickFolderName).performClick();
        settle();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((InputDialog) rename).getEditText().setText("Letters");
        rename.findViewById(R.id.dialog_positive).performClick();

        // Move: a shortcut dragged to cell (2,2); remove: page 2 removed, as the preview screens do.
        CellLayout page = (CellLayout) launcher.workspace.getChildAt(0);
        // The drop point is worked out on screen. The page centre minus half its size gives the
        // page's left and top edge, cellToPoint adds the offset of cell (2,2) inside the page, and
        // the extra 10 pixels land inside that cell rather than on its edge.
        int[] to = centre(page);
        int[] cell = page.cellToPoint(2, 2);
        drag(viewAt(launcher, 0, 0, 0), to[0] - page.getWidth() / 2 + cell[0] + 10, to[1] - page.getHeight() / 2 + cell[1] + 10);
        launcher.removeScreen(2);
        settle();

        // After a restart, only what reached the database can be seen.
        launcher = restart();
        assertEquals(Arrays.asList("Folder 0 3 3", "Letters 0 1 0", "Mail 0 2 2").toString(), sorted(home(launcher)));
        assertEquals("Letters", MLauncher.folders.get(box).title.toString());
        // The stored rows are in id order, so the new folder comes last. "Gone" is absent because
        // its page was removed.
        assertEquals(Arrays.asList("Mail -100 0 2 2", "Letters -100 0 1 0", "Folder -100 0 3 3").toString(), stored().toString());
    }
}
