/*
 * Keeps the home screen's data in step with storage and the package manager. Loads and most
 * database writes are queued on one single-threaded worker, so they run in submission order.
 * Results are posted to the main thread, where the launcher is reached through a weak reference
 * that reads as null while the loader is stopped. The application list is changed both by the
 * worker's load and by package broadcasts. Each of them locks it, takes a copy and clears its
 * pending added, updated and removed lists.
 */
package com.sylavel.app.home;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The home screen's model. On a worker thread it reads the workspace items from the provider and
 * the launchable applications from the package manager, then binds them through
 * LauncherCallbacks on the main thread. As a receiver it follows package changes.
 */
public final class MLauncherModel extends BroadcastReceiver {
	static final Collator collator = Collator.getInstance();

	/** Loads and stores one after another, off the main thread. */
	static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "launcher-loader");
		thread.setDaemon(true);
		return thread;
	});

	private final MLauncherApplication app;
	private final IconCache iconCache;
	private final AllAppsList allApps;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Weak, so a pending load or post does not keep a destroyed launcher alive; a collected
	 * launcher simply receives nothing.
	 */
	WeakReference<LauncherCallbacks> callbacks;
	/**
	 * Written on the calling thread and read both by the worker between rows and by posted binds,
	 * hence volatile.
	 */
	private volatile boolean stopped;
	/**
	 * Once true, startLoader skips the applications unless launching; reload sets it back to
	 * false.
	 */
	private volatile boolean appsLoaded;

	MLauncherModel(MLauncherApplication app, IconCache iconCache, IconProvider iconProvider) {
		this.app = app;
		this.iconCache = iconCache;
		allApps = new AllAppsList(iconCache);
	}

	void initialize(MLauncher launcher) {
		callbacks = new WeakReference<LauncherCallbacks>(launcher);
	}

	private LauncherCallbacks callbacks() {
		// Null before initialize, while stopped, or once the launcher is collected. The workspace
		// and application binds check this when they run, not when they are posted.
		return callbacks == null || stopped ? null : callbacks.get();
	}

	/**
	 * Reloads and rebinds the workspace; the applications too on launch or while not yet loaded.
	 */
	void startLoader(final Context context, final boolean isLaunching) {
		stopped = false;
		// The load waits behind writes queued earlier, so it reads the rows those writes stored.
		worker.execute(new Runnable() {
			public void run() {
				loadWorkspace(context);
				if (isLaunching || !appsLoaded) {
					loadApplications(context);
				}
			}
		});
	}

	/** Loads everything again, with the applications' titles and icons read anew. */
	void reload(Context context, boolean isLaunching) {
		// Flushing first keeps the load from reusing cached entries when it builds ApplicationInfo
		// objects.
		iconCache.flush();
		// Forces loadApplications even when isLaunching is false.
		appsLoaded = false;
		startLoader(context, isLaunching);
	}

	void stopLoader() {
		// Only the flag is set: a running workspace load stops between rows and pending binds do
		// nothing, but tasks already queued still run.
		stopped = true;
	}

	private void loadWorkspace(Context context) {
		final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
		final ArrayList<AppWidgetItem> widgets = new ArrayList<AppWidgetItem>();
		final HashMap<Long, FolderData> folders = new HashMap<Long, FolderData>();
		Cursor c = context.getContentResolver().query(FavoritesContract.CONTENT_URI, null, null, null, null);
		try {
			// The flag is checked before each row, so a stop leaves the rest of the cursor unread.
			while (!stopped && c.moveToNext()) {
				ItemInfo item = readItem(context, c, folders);
				// Rows with a malformed intent, and shortcuts with no intent, come back null and
				// are skipped.
				if (item == null) {
					continue;
				}
				// Items whose container is -100 are bound at top level, with widgets kept apart
				// from the rest; folder rows in container -100 land in items too.
				if (item.container == -100L) {
					if (item instanceof AppWidgetItem) {
						widgets.add((AppWidgetItem) item);
					} else {
						items.add(item);
					}
				} else if (item instanceof ShortcutInfo) {
					// A shortcut in another container joins the folder with that id. If the folder
					// row comes later, userFolder has already made a placeholder, and readItem
					// fills in that same object. Other item types outside container -100 are left
					// out.
					userFolder(folders, item.container).add((ShortcutInfo) item);
				}
			}
		} finally {
			c.close();
		}
		// The lists are not touched by the worker after this post, so the main thread reads them
		// without a lock.
		handler.post(new Runnable() {
			public void run() {
				LauncherCallbacks cb = callbacks();
				if (cb == null) {
					return;
				}
				cb.onRefresh();
				cb.moveItems(items, 0, items.size());
				cb.updateItemMap(folders);
				for (AppWidgetItem widget : widgets) {
					cb.setListener(widget);
				}
				cb.onReset();
			}
		});
	}

	private void loadApplications(Context context) {
		Intent main = new Intent(Intent.ACTION_MAIN, null);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		final ArrayList<ApplicationInfo> apps;
		// Package broadcasts change allApps too; the lock keeps them from seeing a half-rebuilt
		// list.
		synchronized (allApps) {
			allApps.apps.clear();
			for (ResolveInfo info : context.getPackageManager().queryIntentActivities(main, 0)) {
				allApps.addApp(new ApplicationInfo(info, iconCache));
			}
			// Cleared so what this rebuild put there is not reported as added by the next package
			// broadcast.
			allApps.added.clear();
			apps = new ArrayList<ApplicationInfo>(allApps.apps);
		}
		Collections.sort(apps, new ItemTitleComparator());
		// Set before the post, so a startLoader queued after this skips the applications even if
		// the bind has not run yet.
		appsLoaded = true;
		handler.post(new Runnable() {
			public void run() {
				LauncherCallbacks cb = callbacks();
				if (cb != null) {
					cb.addItems(apps);
				}
			}
		});
	}

	/**
	 * Package added, changed or removed, or applications on external storage coming and going:
	 * the application list is updated and the changes are bound.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Set false only for external-storage events, and passed with the removals to
		// PendingUpdate.
		boolean permanent = true;
		ArrayList<ApplicationInfo> added, updated, removed;
		synchronized (allApps) {
			if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)
					|| Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
				permanent = false;
				String[] packages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
				for (int i = 0; packages != null && i < packages.length; i++) {
					if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)) {
						allApps.loadPackage(context, packages[i]);
					} else {
						allApps.removePackage(packages[i]);
					}
				}
			} else {
				// For data "package:a.b.c" this gives "a.b.c".
				String packageName = intent.getData().getSchemeSpecificPart();
				boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
				// CHANGED, and ADDED flagged as replacing, update the package; a plain ADDED loads
				// it. Any other action not flagged as replacing removes it, while a removal
				// flagged as replacing changes nothing here.
				if (Intent.ACTION_PACKAGE_CHANGED.equals(action)
						|| (replacing && Intent.ACTION_PACKAGE_ADDED.equals(action))) {
					allApps.updatePackage(context, packageName);
				} else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
					allApps.loadPackage(context, packageName);
				} else if (!replacing) {
					allApps.removePackage(packageName);
				}
			}
			// Copies are taken and the pending lists cleared under the lock, so each change is
			// reported once even while the worker rebuilds.
			added = new ArrayList<ApplicationInfo>(allApps.added);
			updated = new ArrayList<ApplicationInfo>(allApps.updated);
			removed = new ArrayList<ApplicationInfo>(allApps.removed);
			allApps.added.clear();
			allApps.updated.clear();
			allApps.removed.clear();
		}
		// Unlike callbacks(), this does not look at stopped, so changes bind even while the loader
		// is stopped.
		LauncherCallbacks cb = callbacks == null ? null : callbacks.get();
		if (cb == null) {
			return;
		}
		if (!added.isEmpty()) {
			cb.setItemsVisible(added, true);
		}
		if (!updated.isEmpty()) {
			cb.bindAppsUpdated(updated);
		}
		if (!removed.isEmpty()) {
			// Removals go through a posted PendingUpdate with the permanent flag, rather than
			// straight to the callbacks.
			handler.post(new PendingUpdate(app, cb, removed, permanent));
		}
	}

	/** A shortcut from the result of a create-shortcut activity, stored at the given cell. */
	ShortcutInfo addShortcut(Context context, Intent data, CellLayoutInfo cellInfo, boolean notify) {
		ShortcutInfo info = new ShortcutInfo();
		info.intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		info.title = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
		Parcelable icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		// A bitmap extra wins and is marked custom. Otherwise an icon resource is loaded from its
		// package, and with neither the icon stays null.
		if (icon instanceof Bitmap) {
			info.icon = IconUtils.scaleBitmap((Bitmap) icon);
			info.customIcon = true;
		} else {
			Parcelable extra = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
			if (extra instanceof Intent.ShortcutIconResource) {
				info.iconResource = (Intent.ShortcutIconResource) extra;
				info.icon = resourceIcon(context, info.iconResource.packageName, info.iconResource.resourceName);
			}
		}
		// Inserted at once on the calling thread at container -100, which also sets info.itemId.
		addItemToDatabase(context, info, -100L, cellInfo.screen, cellInfo.x, cellInfo.y, notify);
		return info;
	}

	/** An application shortcut for the activity the intent resolves to, or null. */
	ShortcutInfo getShortcutInfo(PackageManager manager, Intent intent) {
		ResolveInfo resolveInfo = manager.resolveActivity(intent, 0);
		if (resolveInfo == null) {
			return null;
		}
		ShortcutInfo info = new ShortcutInfo();
		// Only icon, title and type are set; the intent is not stored on the returned info.
		info.icon = iconCache.getIcon(intent.getComponent(), resolveInfo);
		info.title = resolveInfo.activityInfo.loadLabel(manager);
		info.type = 0;
		return info;
	}

	private static Bitmap resourceIcon(Context context, String packageName, String resourceName) {
		try {
			Resources resources = context.getPackageManager().getResourcesForApplication(packageName);
			// getIdentifier with null type and package needs a fully qualified name such as
			// "pkg:drawable/icon". Any failure, from an unknown package to a missing resource,
			// returns null.
			return IconUtils.scaleDrawableBitmap(resources.getDrawable(resources.getIdentifier(resourceName, null, null)));
		} catch (Exception e) {
			return null;
		}
	}

	private static UserFolderInfo userFolder(HashMap<Long, FolderData> folders, long id) {
		FolderData folder = folders.get(id);
		// A missing entry, or one holding another kind of folder, is replaced with a new empty
		// UserFolderInfo.
		if (!(folder instanceof UserFolderInfo)) {
			folder = new UserFolderInfo();
			folders.put(id, folder);
		}
		return (UserFolderInfo) folder;
	}

	/** The item of the cursor's row; folders are also put in the map. Null for an unreadable intent. */
	private static ItemInfo readItem(Context context, Cursor c, HashMap<Long, FolderData> folders) {
		final long id = c.getLong(c.getColumnIndex("_id"));
		final int type = c.getInt(c.getColumnIndex("itemType"));
		final String title = c.getString(c.getColumnIndex("title"));
		final String iconPackage = c.getString(c.getColumnIndex("iconPackage"));
		final String iconName = c.getString(c.getColumnIndex("iconResource"));
		final byte[] data = c.getBlob(c.getColumnIndex("icon"));
		Intent intent = null;
		try {
			String uri = c.getString(c.getColumnIndex("intent"));
			// A null intent column is allowed here; only a malformed one drops the row, whatever
			// its type.
			intent = uri == null ? null : Intent.parseUri(uri, 0);
		} catch (URISyntaxException e) {
			return null;
		}
		// The resource icon is tried first, and the stored bitmap only when that gives nothing.
		Bitmap icon = iconPackage == null ? null : resourceIcon(context, iconPackage, iconName);
		if (icon == null && data != null) {
			icon = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		Intent.ShortcutIconResource resource = null;
		if (iconPackage != null) {
			resource = new Intent.ShortcutIconResource();
			resource.packageName = iconPackage;
			resource.resourceName = iconName;
		}
		ItemInfo item;
		// Type 2 is a user folder, reusing any placeholder made for its contents. Type 3 is a live
		// folder, type 4 an app widget, and any other value a shortcut.
		if (type == 2) {
			UserFolderInfo folder = userFolder(folders, id);
			folder.title = title;
			item = folder;
		} else if (type == 3) {
			LiveFolderInfo folder = new LiveFolderInfo();
			folder.title = title;
			folder.uri = Uri.parse(c.getString(c.getColumnIndex("uri")));
			folder.baseIntent = intent;
			folder.displayMode = c.getInt(c.getColumnIndex("displayMode"));
			folder.iconResource = resource;
			folder.icon = icon;
			// Stored under its row id, replacing any entry already there.
			folders.put(id, folder);
			item = folder;
		} else if (type == 4) {
			item = new AppWidgetItem(c.getInt(c.getColumnIndex("appWidgetId")));
		} else {
			// Without an intent a shortcut row is dropped.
			if (intent == null) {
				return null;
			}
			ShortcutInfo info = new ShortcutInfo();
			info.intent = intent;
			info.title = title;
			info.customIcon = c.getInt(c.getColumnIndex("iconType")) == 1;
			info.iconResource = resource;
			// An application's icon comes from the icon cache when first shown.
			info.icon = type == 0 ? null : icon;
			item = info;
		}
		item.itemId = id;
		item.type = type;
		item.container = c.getLong(c.getColumnIndex("container"));
		item.screen = c.getInt(c.getColumnIndex("screen"));
		item.cellX = c.getInt(c.getColumnIndex("cellX"));
		item.cellY = c.getInt(c.getColumnIndex("cellY"));
		item.spanX = c.getInt(c.getColumnIndex("spanX"));
		item.spanY = c.getInt(c.getColumnIndex("spanY"));
		return item;
	}

	static void addItemToDatabase(Context context, ItemInfo item, long container, int screen, int cellX, int cellY) {
		addItemToDatabase(context, item, container, screen, cellX, cellY, false);
	}

	/** Inserts the item at the given place; the item takes the id the provider gives it. */
	static void addItemToDatabase(Context context, ItemInfo item, long container, int screen, int cellX, int cellY,
			boolean notify) {
		// The position is set first so writeToValues stores the new place.
		item.container = container;
		item.screen = screen;
		item.cellX = cellX;
		item.cellY = cellY;
		ContentValues values = new ContentValues();
		item.writeToValues(values);
		// Runs synchronously on the calling thread, unlike moves, saves and deletes, which go
		// through the worker.
		Uri uri = context.getContentResolver().insert(
				notify ? FavoritesContract.CONTENT_URI_NOTIFY : FavoritesContract.CONTENT_URI_NO_NOTIFY, values);
		// On a failed insert itemId keeps its old value.
		if (uri != null) {
			item.itemId = ContentUris.parseId(uri);
		}
	}

	static void moveItemInDatabase(Context context, ItemInfo item, long container, int screen, int cellX, int cellY) {
		// The in-memory item changes at once; the row gets only these four columns later, on the
		// worker.
		item.container = container;
		item.screen = screen;
		item.cellX = cellX;
		item.cellY = cellY;
		ContentValues values = new ContentValues();
		values.put("container", container);
		values.put("screen", screen);
		values.put("cellX", cellX);
		values.put("cellY", cellY);
		worker.execute(new UpdateRunnable(context.getContentResolver(), FavoritesContract.uriForId(item.itemId), values));
	}

	/** Moves a stored item; an item not stored yet (container -1) is added. */
	static void moveItemToContainer(Context context, ItemInfo item, long container, int screen, int cellX, int cellY) {
		if (item.container == -1L) {
			addItemToDatabase(context, item, container, screen, cellX, cellY, false);
		} else {
			moveItemInDatabase(context, item, container, screen, cellX, cellY);
		}
	}

	static void saveItem(Context context, ItemInfo item) {
		ContentValues values = new ContentValues();
		item.writeToValues(values);
		// Writes every column of the item, queued behind earlier writes.
		worker.execute(new UpdateRunnable(context.getContentResolver(), FavoritesContract.uriForId(item.itemId), values));
	}

	static void deleteItemFromDatabase(Context context, ItemInfo item) {
		worker.execute(new DeleteRunnable(context.getContentResolver(), FavoritesContract.uriForId(item.itemId)));
	}

	/** Deletes the folder and the items in it. */
	static void deleteUserFolderContentsFromDatabase(Context context, final UserFolderInfo info) {
		final ContentResolver resolver = context.getContentResolver();
		// Both deletes go to the single worker, in order: the folder row first, then all rows
		// whose container is the folder's id, without notifying.
		deleteItemFromDatabase(context, info);
		worker.execute(new Runnable() {
			public void run() {
				resolver.delete(FavoritesContract.CONTENT_URI_NO_NOTIFY, "container=?",
						new String[] { String.valueOf(info.itemId) });
			}
		});
	}

	/** The stored folder of the id, also put in the map, or null. */
	static FolderData getFolderById(Context context, HashMap<Long, FolderData> folders, long id) {
		Cursor c = context.getContentResolver().query(FavoritesContract.CONTENT_URI, null,
				"_id=? AND itemType IN (?,?)", new String[] { String.valueOf(id), "2", "3" }, null);
		try {
			// A folder row with a malformed intent also yields null, because readItem drops it.
			return c.moveToFirst() ? (FolderData) readItem(context, c, folders) : null;
		} finally {
			c.close();
		}
	}
}
