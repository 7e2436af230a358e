package com.sylavel.app.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
import android.view.View;

import java.util.ArrayList;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Shared steps: apps installed as a phone has them, stored rows, the launcher started by HOME, waiting. */
public abstract class ModelTestBase {
    protected ActivityController<MLauncher> controller;

    @BeforeClass
    public static void server() throws Exception {
        LocalServer.start();
    }

    @After
    public void finish() throws Exception {
        settle();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        settle();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The phone's own dialer, contacts and browser, which the dock's default slots resolve to. */
    @Before
    public void phoneApps() {
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        IntentFilter contacts = new IntentFilter(Intent.ACTION_VIEW);
        IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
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
        p.applicationInfo.flags = system ? android.content.pm.ApplicationInfo.FLAG_SYSTEM : 0;
        ActivityInfo a = new ActivityInfo();
        a.packageName = pkg;
        a.name = pkg + ".Main";
        a.nonLocalizedLabel = label;
        a.applicationInfo = p.applicationInfo;
        shadowOf(app().getPackageManager()).installPackage(p);
        shadowOf(app().getPackageManager()).addOrUpdateActivity(a);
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
        v.put("intent", intent == null ? null : intent.toUri(0));
        v.put("container", container);
        v.put("screen", screen);
        v.put("cellX", x);
        v.put("cellY", y);
        v.put("spanX", 1);
        v.put("spanY", 1);
        return ContentUris.parseId(app().getContentResolver().insert(FavoritesContract.CONTENT_URI_NO_NOTIFY, v));
    }

    /** The stored favorites rows as "title container screen cellX cellY", in id order. */
    static ArrayList<String> stored() {
        ArrayList<String> rows = new ArrayList<String>();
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
        controller = Robolectric.buildActivity(MLauncher.class, home).setup();
        settle();
        return controller.get();
    }

    /** The launcher goes away and comes back, as after a reboot: a new activity and a new load. */
    MLauncher restart() throws Exception {
        controller.pause().stop().destroy();
        settle();
        return start();
    }

    /** Waits for the model's worker, then runs the main looper; a few rounds for the tasks they start. */
    static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            MLauncherModel.worker.submit(() -> { }).get();
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** The bound workspace items as "title screen cellX cellY". */
    static ArrayList<String> home(MLauncher launcher) {
        ArrayList<String> items = new ArrayList<String>();
        for (int page = 0; page < launcher.workspace.getChildCount(); page++) {
            CellLayout layout = (CellLayout) launcher.workspace.getChildAt(page);
            for (int i = 0; i < layout.getChildCount(); i++) {
                Object tag = layout.getChildAt(i).getTag();
                if (tag instanceof ItemInfo) {
                    ItemInfo item = (ItemInfo) tag;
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
        AppListManager2 list = launcher.allApps.appListManager;
        for (int i = 0; i < list.getItemCount(); i++) {
            ItemInfo2 item = list.getItem(i);
            if (item instanceof ShortcutInfo2) {
                titles.add(String.valueOf(((ShortcutInfo2) item).title));
            }
        }
        return titles;
    }

    static View viewAt(MLauncher launcher, int page, int x, int y) {
        CellLayout layout = (CellLayout) launcher.workspace.getChildAt(page);
        for (int i = 0; i < layout.getChildCount(); i++) {
            CellLayoutParams lp = (CellLayoutParams) layout.getChildAt(i).getLayoutParams();
            if (lp.cellX == x && lp.cellY == y) {
                return layout.getChildAt(i);
            }
        }
        return null;
    }

    static Uri packageUri(String pkg) {
        return Uri.parse("package:" + pkg);
    }
}
