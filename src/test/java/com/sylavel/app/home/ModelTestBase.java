/*
 * Shared helpers for the model tests. They install fake packages in the shadow package manager,
 * write and read favorites rows, read applist.db, start and restart the launcher, drive touches
 * and drags, and turn bound views into "title page x y" strings. The controller field is the state
 * they share: start() sets it, restart() and finish() tear it down, and settle() lays out views
 * only while it is set. Packages and rows must be added before start() so that the first load sees
 * them. Every step that posts work ends in settle(), because the model binds from its worker and
 * the pagers scroll over time.
 */
package com.sylavel.app.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/** Shared steps: apps installed as a phone has them, stored rows, the launcher started by HOME, waiting. */
public abstract class ModelTestBase extends LauncherTestBase {
    /**
     * It stays null until start() runs; finish() checks for that case, since some tests never
     * start the launcher.
     */
    protected ActivityController<MLauncher> controller;

    @After
    public void finish() throws Exception {
        // Work still queued from the test is let finish before the activity is torn down, and
        // settle() runs again afterwards to drain anything the teardown posted.
        settle();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        settle();
    }

    /** The phone's own dialer, contacts and browser, which the dock's default slots resolve to. */
    @Before
    public void phoneApps() {
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        IntentFilter contacts = new IntentFilter(Intent.ACTION_VIEW);
        IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
        // addDataType throws a checked exception; wrapping it in an AssertionError makes a bad
        // MIME type fail the test instead of needing a throws clause here.
        try {
            dial.addDataType("vnd.android.cursor.item/phone");
            contacts.addDataType("vnd.android.cursor.dir/contact");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        browser.addDataScheme("http");
        install("com.android.dialer", "Phone", dial, true);
        install("com.android.contacts", "Contacts", contacts, true);
        install("com.android.browser", "Browser", browser, true);
    }

    /** An installed package with one launcher activity, <pkg>.Main. */
    static ComponentName install(String pkg, String label) {
        // The MAIN and LAUNCHER filter is what makes a package show up as an app to launch.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        return install(pkg, label, filter, false);
    }

    static ComponentName install(String pkg, String label, IntentFilter filter, boolean system) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new android.content.pm.ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.sourceDir = "/data/app/" + pkg + ".apk";
        // These three phone apps are marked FLAG_SYSTEM, while apps installed through the
        // two-argument overload are not.
        p.applicationInfo.flags = system ? android.content.pm.ApplicationInfo.FLAG_SYSTEM : 0;
        ActivityInfo a = new ActivityInfo();
        a.packageName = pkg;
        a.name = pkg + ".Main";
        a.nonLocalizedLabel = label;
        a.applicationInfo = p.applicationInfo;
        shadowOf(app().getPackageManager()).installPackage(p);
        shadowOf(app().getPackageManager()).addOrUpdateActivity(a);
        // Implicit intents are resolved only against filters with CATEGORY_DEFAULT, so it is added
        // to every filter here. This changes the filter object the caller passed in.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName name = new ComponentName(pkg, a.name);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(name, filter);
        return name;
    }

    static Intent launch(ComponentName name) {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(name)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    /** Stores a favorites row: itemType, title, intent (or null), container, screen, cellX, cellY. */
    static long favorite(int type, String title, Intent intent, long container, int screen, int x, int y) {
        ContentValues v = new ContentValues();
        v.put("itemType", type);
        v.put("title", title);
        // The intent is stored as its toUri(0) string, the same form the dock row in ModelJobsTest
        // uses. Folders pass null here.
        v.put("intent", intent == null ? null : intent.toUri(0));
        v.put("container", container);
        v.put("screen", screen);
        v.put("cellX", x);
        v.put("cellY", y);
        // Every row made here is 1x1; rows that need a larger span are inserted by hand.
        v.put("spanX", 1);
        v.put("spanY", 1);
        // The new row's id is returned so it can serve as the container of rows placed inside a
        // folder.
        return ContentUris.parseId(app().getContentResolver().insert(FavoritesContract.CONTENT_URI_NO_NOTIFY, v));
    }

    /** The stored favorites rows as "title container screen cellX cellY", in id order. */
    static ArrayList<String> stored() {
        ArrayList<String> rows = new ArrayList<String>();
        // The query sorts on _id, so rows come out in insertion order. The column indexes in the
        // loop follow this projection.
        Cursor c = app().getContentResolver().query(FavoritesContract.CONTENT_URI,
                new String[] { "title", "container", "screen", "cellX", "cellY" }, null, null, "_id");
        while (c.moveToNext()) {
            rows.add(c.getString(0) + " " + c.getLong(1) + " " + c.getInt(2) + " " + c.getInt(3) + " " + c.getInt(4));
        }
        c.close();
        return rows;
    }

    /** Titles in applist.db, the all-apps list's own store. */
    static ArrayList<String> appList() {
        ArrayList<String> titles = new ArrayList<String>();
        // The all-apps database file is opened read-only and directly, so this reads what was
        // written to disk rather than what is held in memory.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("applist.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT title FROM applisttable ORDER BY itemIndex", null);
        while (c.moveToNext()) {
            titles.add(c.getString(0));
        }
        c.close();
        db.close();
        return titles;
    }

    /** Starts the launcher as the HOME intent does and lets the loaders bind. */
    MLauncher start() throws Exception {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setComponent(new ComponentName(app(), MLauncher.class));
        // setup() takes the activity through create, start and resume with the HOME intent, and
        // the controller is kept for restart() and finish().
        controller = Robolectric.buildActivity(MLauncher.class, home).setup();
        settle();
        return controller.get();
    }

    /** The launcher goes away and comes back, as after a reboot: a new activity and a new load. */
    MLauncher restart() throws Exception {
        // The old activity is destroyed through the same controller, and start() then replaces
        // that controller with a new one.
        controller.pause().stop().destroy();
        settle();
        return start();
    }

    /**
     * Waits for the model's worker, then runs the main looper while the clock moves on. The
     * pagers repost their scroll runnables until computeScroll, which drawing calls, ends them.
     */
    void settle() throws Exception {
        // Five rounds give work posted from one round, such as a bind after a load or a reposted
        // scroll, the chance to run in the next.
        for (int i = 0; i < 5; i++) {
            // get() blocks until the empty task has run on the model's worker, so work submitted
            // to the worker before it has been taken up.
            MLauncherModel.worker.submit(() -> { }).get();
            // Moving the clock 500 ms per round lets time-based scrolls reach their end.
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
            // Layout is done only once the activity exists and its workspace has been created.
            if (controller != null && controller.get().workspace != null) {
                MLauncher m = controller.get();
                m.workspace.computeScroll();
                m.dockBar.computeScroll();
                m.allApps.workspace.computeScroll();
                View root = m.getWindow().getDecorView();
                // The decor view is measured at its current size with EXACTLY, so the layout pass
                // keeps the same size while positioning any views added since the last pass.
                root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
                root.layout(0, 0, root.getWidth(), root.getHeight());
            }
            // idleFor runs the main looper tasks that are due, and the short sleep gives other
            // threads time between rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            Thread.sleep(20);
        }
    }

    static int[] centre(View v) {
        int[] a = new int[2];
        v.getLocationOnScreen(a);
        // The result is the view's centre in screen coordinates, the frame that the activity's
        // dispatchTouchEvent and getLocationOnScreen share.
        return new int[] { a[0] + v.getWidth() / 2, a[1] + v.getHeight() / 2 };
    }

    /** Finger down on the view, its long press, moves to (x, y) on the screen and up. */
    void drag(View from, int x, int y) throws Exception {
        MLauncher m = controller.get();
        int[] a = centre(from);
        // A finger on the screen puts the window in touch mode, which a drag needs.
        java.lang.reflect.Method touchMode = android.view.ViewRootImpl.class.getDeclaredMethod("ensureTouchModeLocally", boolean.class);
        touchMode.setAccessible(true);
        touchMode.invoke(from.getViewRootImpl(), true);
        long t = android.os.SystemClock.uptimeMillis();
        m.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a[0], a[1], 0));
        // The long press is called directly on the launcher rather than waited for, which starts
        // the drag at once.
        m.onLongClick(from);
        // There are three moves: halfway to the target, onto it, and one pixel lower, so that the
        // drop point gets more than one move event. After each move the workspace scroll is
        // stepped forward.
        for (int[] p : new int[][] { { (a[0] + x) / 2, (a[1] + y) / 2 }, { x, y }, { x, y + 1 } }) {
            m.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, p[0], p[1], 0));
            m.workspace.computeScroll();
        }
        // The finger is lifted where the last move ended, at y + 1.
        m.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y + 1, 0));
        settle();
    }

    /** The bound workspace items as "title screen cellX cellY". */
    static ArrayList<String> home(MLauncher launcher) {
        ArrayList<String> items = new ArrayList<String>();
        // Pages are read in child order, so the page number in each string is the child index of
        // its CellLayout.
        for (int page = 0; page < launcher.workspace.getChildCount(); page++) {
            CellLayout layout = (CellLayout) launcher.workspace.getChildAt(page);
            for (int i = 0; i < layout.getChildCount(); i++) {
                Object tag = layout.getChildAt(i).getTag();
                if (tag instanceof ItemInfo) {
                    ItemInfo item = (ItemInfo) tag;
                    // Only shortcuts and folders have titles; any other ItemInfo is reported as
                    // "widget".
                    String title = item instanceof ShortcutInfo ? String.valueOf(((ShortcutInfo) item).title)
                            : item instanceof FolderData ? String.valueOf(((FolderData) item).title) : "widget";
                    items.add(title + " " + page + " " + item.cellX + " " + item.cellY);
                }
            }
        }
        return items;
    }

    /** Titles of the all-apps list's root items. */
    static ArrayList<String> allApps(MLauncher launcher) {
        ArrayList<String> titles = new ArrayList<String>();
        AppListManager list = launcher.allApps.appListManager;
        for (int i = 0; i < list.getItemCount(); i++) {
            AppListItemInfo item = list.getItem(i);
            // Items other than AppListShortcutInfo are skipped, so only app entries are returned.
            if (item instanceof AppListShortcutInfo) {
                titles.add(String.valueOf(((AppListShortcutInfo) item).title));
            }
        }
        return titles;
    }

    static View viewAt(MLauncher launcher, int page, int x, int y) {
        CellLayout layout = (CellLayout) launcher.workspace.getChildAt(page);
        for (int i = 0; i < layout.getChildCount(); i++) {
            CellLayoutParams lp = (CellLayoutParams) layout.getChildAt(i).getLayoutParams();
            // Views are matched by their layout params, not by their tag; the first match is
            // returned, or null if the cell is empty.
            if (lp.cellX == x && lp.cellY == y) {
                return layout.getChildAt(i);
            }
        }
        return null;
    }

    static Uri packageUri(String pkg) {
        // This is the package: URI form that the package broadcasts carry as their data.
        return Uri.parse("package:" + pkg);
    }

    static String sorted(ArrayList<String> items) {
        // The list is sorted in place, so the caller's list changes order too.
        java.util.Collections.sort(items);
        return items.toString();
    }

    /** The list of a list dialog. */
    static ListView list(Dialog dialog) {
        View root = dialog.getWindow().getDecorView();
        ArrayList<View> queue = new ArrayList<View>();
        queue.add(root);
        // The search is breadth-first from the decor view, so the ListView nearest the root is
        // found first; it returns null if there is none.
        while (!queue.isEmpty()) {
            View v = queue.remove(0);
            if (v instanceof ListView) {
                return (ListView) v;
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    queue.add(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        return null;
    }

    static void click(ListView list, int position) {
        // No child view is passed; the item id comes from the adapter, so listeners that read the
        // id still get the right one.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }


    /** A long press on the empty cell of page 0, then the entry of the add dialog; the activity it starts. */
    ShadowActivity.IntentForResult addDialog(MLauncher launcher, int x, int y, int entry) throws Exception {
        CellLayout page = (CellLayout) launcher.workspace.getChildAt(0);
        int[] point = page.cellToPoint(x, y);
        // The down event 5 pixels inside the cell lets the page record which cell the long press
        // is on.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point[0] + 5, point[1] + 5, 0));
        page.performLongClick();
        settle();
        // entry is a position in the add dialog's list; the tests use 2 for a folder and 1 for a
        // widget.
        click(list(ShadowDialog.getLatestDialog()), entry);
        // This returns null if the chosen entry started no activity for a result.
        return shadowOf(launcher).getNextStartedActivityForResult();
    }
}
