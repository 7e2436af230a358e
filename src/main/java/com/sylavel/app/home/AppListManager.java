/*
 * Keeps the launcher's all-apps list in memory and in the SQLite table applisttable. The list is
 * an ordered set of root shortcuts and folders plus a hidden folder, and each item carries an
 * index that should match its list position. createAppList loads the table, closes index gaps and
 * adds apps not yet listed at sorted positions. If the indexes no longer sum to 0..n-1, it exports
 * the data and rebuilds the order from the given apps. The other change methods edit items and
 * folders in memory, then either start a RefreshTask or call rebuildDatabase, which rewrites every
 * row and reloads the list. Rows use container -200 for the root list, -300 for the hidden folder
 * and a folder's row id for that folder's contents.
 */
package com.sylavel.app.home;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.sylavel.app.home.util.DatabaseExporter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public final class AppListManager {
	static String DB_NAME = "applist.db";
	private final Context context;
	/**
	 * Root list of shortcuts and folders. Between changes, list position i holds the item whose
	 * index is i; getItem reads by position while moveItem and insertSorted reason in index
	 * values, so both must agree.
	 */
	final ArrayList<AppListItemInfo> items = new ArrayList<AppListItemInfo>();
	/**
	 * Filled by collectNewApps with shortcuts for apps found neither in the root list, nor in a
	 * root folder, nor in the hidden folder; createAppList then inserts each at its sorted
	 * position.
	 */
	private final ArrayList<AppListItemInfo> pendingItems = new ArrayList<AppListItemInfo>();

	/**
	 * itemIndex values of rows that loadAppListDB deleted. createAppList uses them to shift later
	 * indexes down, and each load clears them first.
	 */
	private final ArrayList<Integer> removedIndexes = new ArrayList<Integer>();
	private RefreshTask refreshTask;
	/**
	 * Folders by id: one entry for each folder row, one for each container id seen on a shortcut
	 * row, and the hidden folder under 9999.
	 */
	private final HashMap<Long, FolderInfo> folders = new HashMap<Long, FolderInfo>();

	private final IconProvider iconCache;
	/**
	 * Second icon source, used by loadIcon only when iconCache has no icon for the intent.
	 */
	private final IconCache fallbackIcons;

	AppListListener listener;
	private SQLiteOpenHelper dbHelper;
	private FolderInfo hiddenFolder;
	private AllAppsScreen screen;

	/**
	 * Both icon sources come from the application object, so the context's application must be an
	 * MLauncherApplication or the cast throws ClassCastException.
	 */
	AppListManager(Context context) {
		this.context = context;
		MLauncherApplication app = (MLauncherApplication) context
				.getApplicationContext();
		iconCache = app.getCacheManager();
		fallbackIcons = app.getIconCache();
		if (dbHelper != null)
			throw new RuntimeException("Assertion!");
		dbHelper = new AppListDbHelper(this.context);
	}

	/**
	 * Used when rows are loaded and when updateItems re-enables an app; disabled shortcuts get
	 * iconCache's default icon instead.
	 */
	private Bitmap loadIcon(Intent intent) {
		Bitmap result = iconCache.getIconForIntent(intent);
		if (result == null) {
			final PackageManager packageManager = context.getPackageManager();
			ComponentName componentName = intent.getComponent();
			final ResolveInfo resolveInfo = packageManager.resolveActivity(
					intent, 0);
			// fall back to the icon cache, then to its default icon
			result = fallbackIcons.getIcon(componentName, resolveInfo);
			if (result == null)
				result = fallbackIcons.getIcon((Intent) null);
		}
		return result;
	}

	/**
	 * Deletes every row of applisttable. rebuildDatabase calls it first, so the table stays empty
	 * until saveFolderItems and saveItems write the rows back. The cursor is closed even if the
	 * delete throws.
	 */
	final void clearDatabase() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.query("applisttable", null, null, null,
				null, null, null);
		String count = "" + cursor.getCount();
		try {
			db.delete("applisttable", null, null);
		} finally {
			cursor.close();
		}
	}

	/**
	 * Created on demand with the fixed id 9999 and registered in folders. loadAppListDB resets it
	 * to null and clears folders, so the next call recreates and re-registers it.
	 */
	public final FolderInfo getHiddenFolder() {
		if (hiddenFolder == null) {
			hiddenFolder = new FolderInfo();
			hiddenFolder.id = 9999L;
			hiddenFolder.container = -200L;
			hiddenFolder.itemType = 1;
			hiddenFolder.title = "hidden folder";
			folders.put(hiddenFolder.id, hiddenFolder);
		}
		return hiddenFolder;
	}

	/**
	 * Looks up by list position, not by the index field; the two agree only once the list has been
	 * sorted by index.
	 */
	public final AppListItemInfo getItem(int index) {
		return items.get(index);
	}

	/**
	 * The screen is used only to refresh a root folder on display after it loses a shortcut.
	 */
	public final void setScreen(AllAppsScreen screen) {
		this.screen = screen;
	}

	/**
	 * Appends without touching index, so callers set index first, as insertSorted does.
	 */
	public final void addItem(AppListItemInfo item) {
		items.add(item);
	}

	public final void setListener(AppListListener listener) {
		this.listener = listener;
	}

	/**
	 * Removes every shortcut whose intent component equals origin's. It searches the root list,
	 * each root folder (refreshing that folder on screen) and the hidden folder. Only the
	 * in-memory lists change: nothing is saved and no refresh starts. setScreen must have been
	 * called if a root folder holds a match, and every intent involved needs a component.
	 */
	public final void removeItemsForComponent(AppListShortcutInfo origin) {
		// remove from root app list
		for (int i = items.size() - 1; i >= 0; i--) {
			AppListItemInfo item = items.get(i);
			if (item instanceof AppListShortcutInfo) {
				AppListShortcutInfo shortcutInfo = (AppListShortcutInfo) item;
				ComponentName cn1 = origin.intent.getComponent();
				ComponentName cn2 = shortcutInfo.intent.getComponent();
				if (cn1.equals(cn2)) {
					// A root match first moves to the last index, so the rest keep indexes 0..n-2
					// once it is removed. Example over indexes 0..4 with a match at 1: it takes
					// index 4, the items at 2, 3 and 4 become 1, 2 and 3, and removing it leaves
					// 0..3.
					moveItem(shortcutInfo.index, items.size() - 1);
					removeItem(shortcutInfo);
				}
			} else if (item instanceof FolderInfo) {
				FolderInfo folder = (FolderInfo) item;
				for (int c = folder.contents.size() - 1; c >= 0; c--) {
					AppListShortcutInfo shortcutInfo = folder.contents.get(c);
					ComponentName cn1 = origin.intent.getComponent();
					ComponentName cn2 = shortcutInfo.intent.getComponent();
					if (cn1.equals(cn2)) {
						folder.contents.remove(shortcutInfo);
						screen.refreshFolder(folder);
						removeItem(shortcutInfo);
					}
				}
			}
		}

		// remove from hidden folder
		FolderInfo folder = getHiddenFolder();
		// Hidden shortcuts hold no root index, so they are taken out without moveItem.
		for (int i = folder.contents.size() - 1; i >= 0; i--) {
			AppListShortcutInfo shortcutInfo = folder.contents.get(i);
			ComponentName cn1 = origin.intent.getComponent();
			ComponentName cn2 = shortcutInfo.intent.getComponent();
			if (cn1.equals(cn2)) {
				folder.contents.remove(shortcutInfo);
				removeItem(shortcutInfo);
			}
		}
	}

	/**
	 * Startup path. It reads the table into items, folders and the hidden folder, renumbers around
	 * deleted rows and adds apps from applicationInfos that appear nowhere yet. It saves only if
	 * something was added or removed.
	 */
	public final void createAppList(ArrayList<ApplicationInfo> applicationInfos) {
		Log.d("AppListManager", "createAppList() - " + applicationInfos.size() + " items from package");
		final long t = SystemClock.uptimeMillis();
		loadAppListDB();
		final long t2 = SystemClock.uptimeMillis();
		Log.d("AppListManager", "loadAppListDB() - " + items.size() + " items loaded");
		Log.d("AppListManager", "loadAppListDB() - " + folders.size() + " folder loaded - duration : " + (t2 - t));
		printList();
		// Closes the gaps left by rows deleted during load, walking removedIndexes from the last
		// entry to the first. Example: remaining indexes 0,2,4 with removedIndexes [1,3]. For 3,
		// index 4 becomes 3, giving 0,2,3; for 1, indexes 2 and 3 become 1 and 2, giving 0,1,2.
		for (int i = removedIndexes.size() - 1; i >= 0; i--) {
			int removedIndex = removedIndexes.get(i);
			for (AppListItemInfo item : items) {
				if(item.index > removedIndex) {
					item.index--;
				}
			}
		}
		
		printList();
		final long t3 = SystemClock.uptimeMillis();
		// add new apps
		collectNewApps(applicationInfos);
		final long t4 = SystemClock.uptimeMillis();
		Log.d("AppListManager", "checkAppList() - duration : " + (t4 - t3));		
		// Each pending shortcut is appended and moved to its sorted place. rebuildDatabase then
		// rewrites the table and reloads items from it.
		if (pendingItems.size() > 0 || removedIndexes.size() > 0) {
			final long t5 = SystemClock.uptimeMillis();
			for (AppListItemInfo info : pendingItems) {
				insertSorted(info);
			}
			final long t6 = SystemClock.uptimeMillis();
			Log.d("AppListManager", "addAppListDB() - duration : " + (t6 - t5));		
			rebuildDatabase();
		}
		// Runs after any rebuild above, so it checks the reloaded list. When external storage is
		// mounted, the list is written as text by exportToSdcard and the database goes to
		// DatabaseExporter before the order is replaced.
		if (indexesConsistent() == false) {
			// export DB for re-check
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				exportToSdcard();
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				DatabaseExporter exporter = new DatabaseExporter(context,
						db);
				exporter.export();
				db.close();
			}
			// Drops root folders and the stored order, then numbers the apps not in the hidden
			// folder 0..n-1 in the order given.
			items.clear();
			// An app whose component matches any hidden shortcut is skipped. Every other app gets
			// container -200 and an index equal to its position, so the indexes run 0..n-1 again.
			for (int i = 0; i < applicationInfos.size(); i++) {
				ApplicationInfo application = applicationInfos.get(i);
				boolean hidden = false;
				for (AppListShortcutInfo hiddenInfo : getHiddenFolder().contents) {
					if (application.componentName.equals(hiddenInfo.componentName)) {
						hidden = true;
					}
				}
				if (hidden) {
					continue;
				}
				AppListShortcutInfo shortcutInfo = new AppListShortcutInfo(application);
				shortcutInfo.container = -200L;
				shortcutInfo.index = items.size();
				items.add(shortcutInfo);			
			}
			rebuildDatabase();
		}
	}

	public final int getItemCount() {
		return items.size();
	}

	/**
	 * Sorts a copy of items: type 0 by AppSorter.byLabel, 1 by NewestFirstComparator, 2 by
	 * OldestFirstComparator; any other value keeps the current order. It then renumbers and starts
	 * a RefreshTask without writing the table.
	 */
	public final void sortItems(int type) {
		ArrayList<AppListItemInfo> list = (ArrayList<AppListItemInfo>) items.clone();
		if (type == 0)
			Collections.sort(list, AppSorter.byLabel);
		else if (type == 1)
			Collections.sort(list, new NewestFirstComparator());
		else if (type == 2)
			Collections.sort(list, new OldestFirstComparator());
		// Renumbering 0..n-1 from the new order makes the index field follow list positions, which
		// later moveItem calls rely on.
		items.clear();
		for (int i = 0; i < list.size(); i++) {
			AppListItemInfo info = list.get(i);
			info.index = i;
			items.add(info);
		}
		startRefresh();
	}

	/**
	 * Removes by object and leaves the other items' indexes as they are, which is why callers move
	 * a root item to the last index first.
	 */
	public final void removeItem(AppListItemInfo shortcutInfo) {
		items.remove(shortcutInfo);
	}

	/**
	 * Adds a new root shortcut for each application at its sorted position, then starts one
	 * RefreshTask; the table is not written here.
	 */
	public final void addShortcuts(ArrayList<ApplicationInfo> applications) {
		for (ApplicationInfo application : applications) {
			AppListShortcutInfo shortcutInfo = new AppListShortcutInfo(application);
			insertSorted(shortcutInfo);
		}		
		startRefresh();
	}

	/**
	 * Appends itemInfo to the root list with the next free index, finds where the stored sort type
	 * would place it and moves it there with moveItem. The search runs over items with itemInfo
	 * already at the end.
	 */
	private void insertSorted(AppListItemInfo itemInfo) {
		int type = androidSortType();
		itemInfo.container = -200L;
		itemInfo.index = items.size();
		addItem(itemInfo);
		int index = -1;
		switch (type) {
		case 0:
			index = Collections.binarySearch(items, itemInfo, AppSorter.byLabel);
			break;
		case 1:
			index = Collections.binarySearch(items, itemInfo, new NewestFirstComparator());
			break;
		case 2:
			index = Collections.binarySearch(items, itemInfo, new OldestFirstComparator());
			break;
		default:
			break;
		}
		// A negative binarySearch result is -(insertion point) - 1 and is turned back into the
		// insertion point: -4 becomes -3 and then 3. With no stored sort type (-1), index stays -1
		// and ends as 0, so the item moves to the front.
		if (index < 0) {
			index++;
			index *= -1;
		}
		// moveItem shifts the items from the target index up by one and re-sorts, so itemInfo ends
		// at list position index.
		moveItem(itemInfo.index, index);		
	}

	/**
	 * Called by moveItem and at the end of each load, once index values have changed.
	 */
	public final void sortByIndex() {
		Collections.sort(items, AppSorter.ascendingPosition);
	}

	/**
	 * Applies the same matching and removal as removeItemsForComponent for each application, then
	 * starts a single RefreshTask. Nothing is written to the table.
	 */
	public final void removeShortcuts(ArrayList<ApplicationInfo> applications) {
		for (ApplicationInfo application : applications) {
			for (int i = items.size() - 1; i >= 0; i--) {
				AppListItemInfo item = items.get(i);
				if (item instanceof AppListShortcutInfo) {
					AppListShortcutInfo shortcutInfo = (AppListShortcutInfo) item;
					ComponentName cn1 = application.intent.getComponent();
					ComponentName cn2 = shortcutInfo.intent.getComponent();
					if (cn1.equals(cn2)) {
						moveItem(shortcutInfo.index, items.size() - 1);
						removeItem(shortcutInfo);
					}
				} else if (item instanceof FolderInfo) {
					FolderInfo folder = (FolderInfo) item;
					for (int c = folder.contents.size() - 1; c >= 0; c--) {
						AppListShortcutInfo shortcutInfo = folder.contents.get(c);
						ComponentName cn1 = application.intent.getComponent();
						ComponentName cn2 = shortcutInfo.intent.getComponent();
						if (cn1.equals(cn2)) {
							folder.contents.remove(shortcutInfo);
							screen.refreshFolder(folder);
							removeItem(shortcutInfo);
						}
					}
				}
			}
			FolderInfo folder = getHiddenFolder();
			for (int i = folder.contents.size() - 1; i >= 0; i--) {
				AppListShortcutInfo shortcutInfo = folder.contents.get(i);
				ComponentName cn1 = application.intent.getComponent();
				ComponentName cn2 = shortcutInfo.intent.getComponent();
				if (cn1.equals(cn2)) {
					folder.contents.remove(shortcutInfo);
					removeItem(shortcutInfo);
				}
			}
		}
      	startRefresh();
	}

	/**
	 * Logs each root item as " index(title)" in list order, which shows whether positions and
	 * indexes agree. Every item's title must be non-null.
	 */
	public final void printList() {
		String list = "";
		for (int i = 0; i < items.size(); i++) {
			AppListItemInfo info = items.get(i);
			if (info instanceof AppListShortcutInfo) {
				AppListShortcutInfo shortcutInfo = (AppListShortcutInfo) items.get(i);
				list += " " + shortcutInfo.index + "(" + shortcutInfo.title.toString() + ")";
			}
			else if (info instanceof FolderInfo) {
				FolderInfo folderInfo = (FolderInfo) items.get(i);
				list += " " + folderInfo.index + "(" + folderInfo.title.toString() + ")";
			}
		}
		Log.d("printList", list);
	}

	/**
	 * Each root shortcut matching an application is taken out and inserted again at its sorted
	 * position. Root folders and the hidden folder keep their contents, and rebuildDatabase saves
	 * and reloads the whole list at the end.
	 */
	public final void removeAndSave(ArrayList<ApplicationInfo> applications) {
		for (ApplicationInfo application : applications) {
			for (int i = items.size() - 1; i >= 0; i--) {
				AppListItemInfo item = items.get(i);
				if (item instanceof AppListShortcutInfo) {
					AppListShortcutInfo shortcutInfo = (AppListShortcutInfo) item;
					ComponentName cn1 = application.intent.getComponent();
					ComponentName cn2 = shortcutInfo.intent.getComponent();
					if (cn1.equals(cn2)) {
						// move the item to final index
						moveItem(shortcutInfo.index, items.size() - 1);
						removeItem(shortcutInfo);
						// re-insert at right position
						insertSorted(shortcutInfo);
					}
				} else if (item instanceof FolderInfo) {
					FolderInfo folder = (FolderInfo) item;
					for (int c = folder.contents.size() - 1; c >= 0; c--) {
						AppListShortcutInfo shortcutInfo = folder.contents.get(c);
						ComponentName cn1 = application.intent.getComponent();
						ComponentName cn2 = shortcutInfo.intent.getComponent();
						cn1.equals(cn2);
					}
				}
			}
		}
		rebuildDatabase();
	}

	/**
	 * Each call creates and executes a new RefreshTask bound to this manager and replaces the
	 * previous refreshTask reference.
	 */
	public final void startRefresh() {
		refreshTask = new RefreshTask(this);
		refreshTask.execute();
	}

	/**
	 * For each application, a shortcut already in the root list, a root folder or the hidden
	 * folder is marked enabled and gets a fresh icon through loadIcon. An application found
	 * nowhere is added to the root list at its sorted position. The table is rewritten and
	 * reloaded once, after all applications.
	 */
	public final void updateItems(ArrayList<ApplicationInfo> applications) {
		pendingItems.clear();
		for (int i = 0; i < applications.size(); i++) {
			ApplicationInfo application = applications.get(i);
			boolean found = false;
			for (AppListItemInfo item : items) {
				if (item instanceof AppListShortcutInfo) {
					AppListShortcutInfo shortcutInfo = (AppListShortcutInfo) item;
					if (application.componentName.equals(shortcutInfo.componentName)) {
						found = true;
						shortcutInfo.disabled = 0;
						Bitmap icon = loadIcon(shortcutInfo.intent);
						shortcutInfo.setIcon(icon);
						break;
					}
				} else if (item instanceof FolderInfo) {
					FolderInfo folder = (FolderInfo) item;
					for (AppListShortcutInfo shortcutInfo : folder.contents) {
						if (application.componentName.equals(shortcutInfo.componentName)) {
							found = true;
							shortcutInfo.disabled = 0;
							Bitmap icon = loadIcon(shortcutInfo.intent);
							shortcutInfo.setIcon(icon);
							// This break ends only the scan of the current folder; later root
							// items are still examined.
							break;
						}
					}
				}
			}
			// getHiddenFolder creates the folder when it is null, so the hidden folder is searched
			// for every application.
			if ((getHiddenFolder() != null)) {
				for (AppListShortcutInfo shortcutInfo : getHiddenFolder().contents) {
					if (application.componentName.equals(shortcutInfo.componentName)) {
						found = true;
						shortcutInfo.disabled = 0;
						Bitmap icon = loadIcon(shortcutInfo.intent);
						shortcutInfo.setIcon(icon);
						break;
					}
				}
			}
			if (found == false) {
				AppListShortcutInfo shortcutInfo = new AppListShortcutInfo(application);
				shortcutInfo.container = -200L;
				insertSorted(shortcutInfo);
			}
		}
		rebuildDatabase();
	}

	/**
	 * Performs the same three-place search as updateItems but leaves found shortcuts untouched.
	 * Missing apps become root shortcuts in pendingItems, and clearing first keeps out entries
	 * from an earlier call.
	 */
	private void collectNewApps(ArrayList<ApplicationInfo> applications) {
		pendingItems.clear();
		for (int i = 0; i < applications.size(); i++) {
			ApplicationInfo application = applications.get(i);
			boolean found = false;
			for (AppListItemInfo item : items) {
				if (item instanceof AppListShortcutInfo) {
					AppListShortcutInfo shortcutInfo = (AppListShortcutInfo) item;
					if (application.componentName.equals(shortcutInfo.componentName)) {
						found = true;
						break;
					}
				} else if (item instanceof FolderInfo) {
					FolderInfo folder = (FolderInfo) item;
					for (AppListShortcutInfo shortcutInfo : folder.contents) {
						if (application.componentName.equals(shortcutInfo.componentName)) {
							found = true;
							break;
						}
					}
				}
			}
			if ((getHiddenFolder() != null)) {
				for (AppListShortcutInfo shortcutInfo : getHiddenFolder().contents) {
					if (application.componentName.equals(shortcutInfo.componentName)) {
						found = true;
						break;
					}
				}
			}
			if (found == false) {
				AppListShortcutInfo shortcutInfo = new AppListShortcutInfo(application);
				shortcutInfo.container = -200L;
				pendingItems.add(shortcutInfo);
			}
		}
	}	

	/**
	 * Every matching shortcut in the root list, a root folder or the hidden folder gets disabled =
	 * 1 and iconCache's default icon; none is removed. updateItems sets disabled back to 0 when
	 * the app is seen again, and the table is rewritten at the end.
	 */
	public final void markComponentsDisabled(ArrayList<ApplicationInfo> applications) {
		for (ApplicationInfo application : applications) {
			for (int i = items.size() - 1; i >= 0; i--) {
				AppListItemInfo item = items.get(i);
				if (item instanceof AppListShortcutInfo) {
					AppListShortcutInfo shortcutInfo = (AppListShortcutInfo) item;
					ComponentName cn1 = application.intent.getComponent();
					ComponentName cn2 = shortcutInfo.intent.getComponent();
					if (cn1.equals(cn2)) {
						shortcutInfo.disabled = 1;
						shortcutInfo.setIcon(iconCache.getDefaultIcon());
					}
				} else if (item instanceof FolderInfo) {
					FolderInfo folder = (FolderInfo) item;
					for (int c = folder.contents.size() - 1; c >= 0; c--) {
						AppListShortcutInfo shortcutInfo = folder.contents.get(c);
						ComponentName cn1 = application.intent.getComponent();
						ComponentName cn2 = shortcutInfo.intent.getComponent();
						if (cn1.equals(cn2)) {
							shortcutInfo.disabled = 1;
							shortcutInfo.setIcon(iconCache.getDefaultIcon());
						}
					}
				}
			}
			if (getHiddenFolder() != null) {
				FolderInfo folder = hiddenFolder;
				for (int i = folder.contents.size() - 1; i >= 0; i--) {
					AppListShortcutInfo shortcutInfo = folder.contents.get(i);
					ComponentName cn1 = application.intent.getComponent();
					ComponentName cn2 = shortcutInfo.intent.getComponent();
					if (cn1.equals(cn2)) {
						shortcutInfo.disabled = 1;
						shortcutInfo.setIcon(iconCache.getDefaultIcon());
					}
				}
			}
		}
		rebuildDatabase();
	}
	
	/**
	 * Returns the folder stored under id, or registers a new empty FolderInfo there. Rows arrive
	 * in query order, so a content row may create its folder before the folder's own row is read;
	 * case 1 then fills in that same object.
	 */
	private static FolderInfo getOrCreateFolder(final HashMap<Long, FolderInfo> folders, final long id) {
		FolderInfo folderInfo = folders.get(id);
		if ((folderInfo == null) || !(folderInfo instanceof FolderInfo)) {
			folderInfo = new FolderInfo();
			folders.put(id, folderInfo);
		}
		return folderInfo;
	}

	/**
	 * Moves the item with index srcIndex to destIndex by rewriting index fields only, then
	 * re-sorts the list. List positions srcIndex..destIndex must hold the items with those
	 * indexes; otherwise getItem picks the wrong items or throws IndexOutOfBoundsException.
	 */
	private void moveItem(int srcIndex, int destIndex) {
		if(srcIndex == destIndex) {
			return;
		}
		Log.d("reOrderIndex", srcIndex + " -> " + destIndex);
		printList();
		// Moving toward the front: the moved item takes destIndex and each other item in range
		// moves back one. Example, src 4 and dest 1 over 0..4: 4 becomes 1, and 1, 2 and 3 become
		// 2, 3 and 4.
		if(srcIndex > destIndex) {
			for (int i = srcIndex; i >= destIndex; i--) {
				AppListItemInfo item = getItem(i);
				if(item.index == srcIndex) {
					item.index = destIndex;
				}
				else {
					int ix = item.index;
					item.index++;
					ix = item.index;
				}
			}
		}
		else if(srcIndex < destIndex) {
			// Moving toward the back, for example src 1 and dest 3: item 1 becomes 3, items 2 and
			// 3 become 1 and 2, and item 0 and item 4 are untouched.
			for (int i = srcIndex; i <= destIndex; i++) {
				AppListItemInfo item = getItem(i);
				if(item.index == srcIndex) {
					item.index = destIndex;
				}
				else {
					int ix = item.index;
					item.index--;
					ix = item.index;
				}
			}
		}
		sortByIndex();
		printList();
	}

	/**
	 * Sort preference whose values match the cases in insertSorted: 0 label, 1 newest first, 2
	 * oldest first, and -1 when the key was never stored.
	 */
	private int androidSortType() {
		SharedPreferences prefs = context.getSharedPreferences("MLauncher_Other", 0);
		return prefs.getInt("sortType", -1);
	}

	/**
	 * Writes the root list as " index(title)" entries with no separators into a new file named
	 * with the current time in milliseconds. An IOException is printed, and the stream is closed
	 * in the finally block.
	 */
	private void exportToSdcard() {
		File sd = new File("/sdcard/export_MEM" + "_" + Long.toString(System.currentTimeMillis()) + ".xml");
		BufferedOutputStream buf = null;
		try {
			sd.createNewFile();
			FileOutputStream file = new FileOutputStream(sd);
			buf = new BufferedOutputStream(file);
			String s;
			for (int i = 0; i < items.size(); i++) {
				s = "";
				AppListItemInfo item = items.get(i);
				if (item instanceof AppListShortcutInfo) {
					AppListShortcutInfo sc = (AppListShortcutInfo) items.get(i);
					s += " " + sc.index + "(" + sc.title.toString() + ")";
				} else if (item instanceof FolderInfo) {
					FolderInfo f = (FolderInfo) items.get(i);
					s += " " + f.index + "(" + f.title.toString() + ")";
				}
				buf.write(s.getBytes());
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (buf != null) {
					buf.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Compares the sum of all index fields with 0+1+...+(n-1), which is (n-1)n/2. Example: four
	 * items give S_N 3 and S 6, so 0,1,2,3 passes and 0,1,1,3 (sum 5) fails. An empty list gives
	 * S_N -1, S 0 and sum 0, and passes.
	 */
	private boolean indexesConsistent() {
		boolean result = false;
		int S_N = items.size() - 1;
		// expected sum of the indexes 0..n-1
	    int S = S_N * (S_N + 1) / 2;
	    int sum = 0;
		for (AppListItemInfo item : items) {
			sum += item.index;
	    }
	    if(S == sum) {
	    	result = true;
	    }
	    else {
	    	result = false;
	    }
		return result;
	}

	/**
	 * Rewrites the whole table from memory and reloads it. Each root folder is saved with its
	 * contents in its own transaction, then the other root items and the hidden shortcuts follow
	 * in one saveItems transaction. The reload replaces items, folders and hiddenFolder with new
	 * objects, so item references held from before the call no longer belong to the list.
	 */
	private void rebuildDatabase() {
		final long t = SystemClock.uptimeMillis();
		clearDatabase();
		ArrayList<AppListItemInfo> clonedItems = new ArrayList<AppListItemInfo>();
		// get items from root app list
		for (AppListItemInfo item : items) {
			if (item instanceof FolderInfo) {
				ArrayList<AppListItemInfo> folderItems = new ArrayList<AppListItemInfo>();
				FolderInfo folderInfo = (FolderInfo) item;
				folderItems.add(folderInfo);
				for (AppListItemInfo shortcutInfo : folderInfo.contents) {
					folderItems.add(shortcutInfo);
				}
				saveFolderItems(folderItems);
			} else {
				clonedItems.add(item);
			}
		}
		// hidden items
		for (AppListShortcutInfo shortcutInfo : getHiddenFolder().contents) {
			// Hidden shortcuts are written with container -300, which loadAppListDB routes back
			// into the hidden folder.
			shortcutInfo.container = -300L;
			clonedItems.add(shortcutInfo);
		}
		saveItems(clonedItems);
		//reload for check
		loadAppListDB();
		final long t2 = SystemClock.uptimeMillis() - t;
		Log.d("AppListManager", "startForceUpdateItemInDB() - " + items.size() + " items loaded");
		Log.d("AppListManager", "startForceUpdateItemInDB() - " + folders.size() + " folder loaded - duration : " + t2);		
	}

	/**
	 * list[0] must be the FolderInfo and the rest AppListShortcutInfo. The folder row goes in first
	 * because its returned row id becomes the container of each content row. One transaction: all
	 * rows are written or none.
	 */
	final synchronized void saveFolderItems(ArrayList<AppListItemInfo> list) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();		
		db.beginTransaction();
		try {
			FolderInfo folderInfo = (FolderInfo) list.get(0);
			ContentValues values = new ContentValues();
			folderInfo.writeToValues(values);
			long folderId = db.insert("applisttable", null, values);
			// put items
			for (int i = 1; i < list.size(); i++) {
				AppListShortcutInfo shortcutInfo = (AppListShortcutInfo) list.get(i);
				shortcutInfo.container = folderId;
				values = new ContentValues();
				shortcutInfo.writeToValues(values);
				db.insert("applisttable", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Inserts one row per item from writeToValues in a single transaction, so an exception partway
	 * leaves none of this list written. The items do not receive their new row ids.
	 */
	final synchronized void saveItems(ArrayList<AppListItemInfo> list) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (int i = 0; i < list.size(); i++) {
				AppListItemInfo shortcutInfo = list.get(i);
				ContentValues values = new ContentValues();
				shortcutInfo.writeToValues(values);
				db.insert("applisttable", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Replaces items, folders, removedIndexes and the hidden folder with the table's contents.
	 * Shortcut rows (itemType 0) go to the root list, the hidden folder or a folder, chosen by
	 * container. Folder rows (itemType 1) are registered and join the root list when their
	 * container is -200, and rows of other types are skipped. The root list is sorted by index at
	 * the end.
	 */
	private void loadAppListDB() {
		final PackageManager packageManager = context.getPackageManager();
		SQLiteDatabase database = this.dbHelper.getReadableDatabase();
		items.clear();
		folders.clear();
		removedIndexes.clear();
		// With hiddenFolder null, the first hidden row or the next getHiddenFolder call creates a
		// new one and registers it in the just-cleared folders map.
		this.hiddenFolder = null;
		Cursor cursor = database.query("applisttable", null, null, null, null, null, null);
		try {
			final int idIndex = cursor.getColumnIndex("_id");
			final int intentIndex = cursor.getColumnIndexOrThrow("intent");
			final int titleIndex = cursor.getColumnIndexOrThrow("title");
			final int containerIndex = cursor.getColumnIndexOrThrow("container");
			final int itemTypeIndex = cursor.getColumnIndexOrThrow("itemType");
			final int itemIndex = cursor.getColumnIndexOrThrow("itemIndex");
			final int disabledIndex = cursor.getColumnIndexOrThrow("disabled");
			// this column must exist, though it is not read here
			cursor.getColumnIndexOrThrow("uri");
			// Each row is read inside its own try, so a row that throws is skipped while the rest
			// still load.
			while (cursor.moveToNext()) {
				try {
					final int type = cursor.getInt(itemTypeIndex);
					switch (type) {
					case 0: {
						final String intentDescription = cursor.getString(intentIndex);
						Intent intent;
						try {
							intent = Intent.parseUri(intentDescription, 0);
						} catch (URISyntaxException e) {
							// A row whose intent cannot be parsed is skipped but stays in the
							// table, and its index is not added to removedIndexes.
							continue;
						}
						AppListShortcutInfo shortcut = new AppListShortcutInfo();
						ComponentName componentName = intent.getComponent();
						// A row whose intent has no component is deleted, and its itemIndex is
						// kept so createAppList can close the gap.
						if (componentName == null) {
							shortcut = null;
						} else {
							shortcut.componentName = componentName;
							final ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
							// An intent that no longer resolves keeps the stored title and gets
							// the default icon, sourceDir "" and locked false.
							if (resolveInfo == null) {
								shortcut.setIcon(this.iconCache.getDefaultIcon());
								shortcut.title = cursor.getString(titleIndex);
								shortcut.itemType = 0;
								shortcut.sourceDir = "";
								shortcut.locked = false;
							} else {
								Bitmap icon = loadIcon(intent);
								shortcut.setIcon(icon);
								shortcut.title = resolveInfo.activityInfo.loadLabel(packageManager);
								// Title fallback order: the activity's label, then the stored
								// title, then the component's class name.
								if (shortcut.title == null && cursor != null) {
									shortcut.title = cursor.getString(titleIndex);
								}
								if (shortcut.title == null) {
									shortcut.title = componentName.getClassName();
								}
								shortcut.itemType = 0;
								shortcut.sourceDir = resolveInfo.activityInfo.applicationInfo.sourceDir;
			                    // Bit 1 is ApplicationInfo.FLAG_SYSTEM, so locked is true exactly
			                    // when that flag is set.
			                    int appFlags = resolveInfo.activityInfo.applicationInfo.flags;
			                    // system application
			                    if ((appFlags & 1) != 1) {
			                        shortcut.locked = false;
			                    } else
			                        shortcut.locked = true; 							
							}
						}
						if (shortcut != null) {
							shortcut.intent = intent;
							shortcut.id = cursor.getLong(idIndex);
							// The container is read as an int and kept in the long field. The
							// values -300 and -200 are reserved; any other value is taken as the
							// row id of the folder holding the shortcut.
							int container = cursor.getInt(containerIndex);
							shortcut.container = container;
							shortcut.index = cursor.getInt(itemIndex);
							shortcut.disabled = cursor.getInt(disabledIndex);
							switch (container) {
							case -300:
								getHiddenFolder().addItem(shortcut);
								break;
							case -200:
								items.add(shortcut);
								break;
							default:
								FolderInfo folderInfo = getOrCreateFolder(folders, container);
								folderInfo.addItem(shortcut);
								break;
							}
						} else {
							final long id = cursor.getLong(idIndex);
							Log.e("AppListManager", "Error loading shortcut " + id + ", removing it");
							// The index is recorded before the delete so createAppList can shift
							// later indexes down by one.
							this.removedIndexes.add(cursor.getInt(itemIndex));
							SQLiteDatabase db2 = dbHelper.getWritableDatabase();
							db2.delete("applisttable", "_ID=" + id, null);
						}
						break;
					}
					case 1: {
						final long id = cursor.getLong(idIndex);
						// A content row read earlier may already have created this FolderInfo;
						// filling it in keeps those contents.
						final FolderInfo folderInfo = getOrCreateFolder(folders, id);
						folderInfo.title = cursor.getString(titleIndex);
						folderInfo.id = id;
						final int container = cursor.getInt(containerIndex);
						folderInfo.container = container;
						folderInfo.index = cursor.getInt(itemIndex);
						// Only folders in the root list enter items; any other folder is reachable
						// only through folders.
						switch (container) {
						case -200:
							items.add(folderInfo);
							break;
						}
						folders.put(folderInfo.id, folderInfo);
						break;
					}
					default:
						continue;
					}
				} catch (Exception e) {
					Log.d("AppListManager", "loadAppListDB() - exception");
				}
			}
		} finally {
			// The database is closed before the cursor; the rows already read stay in memory.
			database.close();
			cursor.close();
		}
		// sort by index
		sortByIndex();
	}
}
