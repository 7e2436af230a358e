/*
 * Clears one CellLayout of items belonging to removed packages. run checks each child's tag:
 * shortcuts, live folders and widgets whose package is in the set lose their database row and
 * their view, while matching shortcuts inside a user folder are removed from the folder, which
 * keeps its view and is refreshed. Views are collected first and detached only after the scan so
 * the child indices read by getChildAt stay valid.
 */
package com.sylavel.app.home;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

final class RemovePackagesRunnable implements Runnable {
	final Workspace workspace;
	private final CellLayout layout;
	private final HashSet packageNames;
	private final PackageManager packageManager;
	private final AppWidgetManager widgetManager;

	RemovePackagesRunnable(Workspace workspace, CellLayout layout,
			HashSet packageNames, PackageManager packageManager,
			AppWidgetManager widgetManager) {
		this.workspace = workspace;
		this.layout = layout;
		this.packageNames = packageNames;
		this.packageManager = packageManager;
		this.widgetManager = widgetManager;
	}

	@Override
	public final void run() {
		ArrayList viewsToRemove = new ArrayList();
		viewsToRemove.clear();
		int i = layout.getChildCount();
		int j = 0;
		for (int k = i; j < k; j++) {
			View view = layout.getChildAt(j);
			Object obj = view.getTag();
			if (obj instanceof ShortcutInfo) {
				ShortcutInfo shortcutinfo = (ShortcutInfo) obj;
				Intent intent = shortcutinfo.intent;
				ComponentName componentname = intent.getComponent();
				// Only shortcuts with the MAIN action and an explicit component are checked; other
				// shortcuts stay even if they point into a removed package.
				if ("android.intent.action.MAIN".equals(intent.getAction())
						&& componentname != null) {
					Iterator packageIterator = packageNames.iterator();
					while (packageIterator.hasNext()) {
						String packageName = (String) packageIterator.next();
						// packageNames is a set, so at most one name can match a given package and
						// each view is queued at most once.
						if (packageName.equals(componentname.getPackageName())) {
							MLauncherModel.deleteItemFromDatabase(workspace.launcher, shortcutinfo);
							viewsToRemove.add(view);
						}
					}
				}
			} else {
				if (obj instanceof UserFolderInfo) {
					UserFolderInfo userfolderinfo = (UserFolderInfo) obj;
					// Folder items are cast to ShortcutInfo, so the folder's list must hold only
					// shortcuts.
					ArrayList folderItems = userfolderinfo.items;
					ArrayList itemsToRemove = new ArrayList(1);
					int l = folderItems.size();
					boolean removedFromFolder = false;
					for (int itemIndex = 0; itemIndex < l; itemIndex++) {
						ShortcutInfo item = (ShortcutInfo) folderItems
								.get(itemIndex);
						Intent itemIntent = item.intent;
						ComponentName itemComponent = itemIntent.getComponent();
						if ("android.intent.action.MAIN".equals(itemIntent
								.getAction()) && itemComponent != null) {
							Iterator packageIterator = packageNames.iterator();
							while (packageIterator.hasNext()) {
								String packageName = (String) packageIterator.next();
								if (packageName
										.equals(itemComponent.getPackageName())) {
									itemsToRemove.add(item);
									MLauncherModel.deleteItemFromDatabase(workspace.launcher,
											item);
									removedFromFolder = true;
								}
							}
						}
					}

					// Matches are removed after the loop rather than inside it, where removal
					// would shift the indices being walked.
					folderItems.removeAll(itemsToRemove);
					// The folder, and the open folder if any, are refreshed only when something
					// was actually removed.
					if (removedFromFolder) {
						workspace.launcher.refreshUserFolder(userfolderinfo);
						Folder openFolder = workspace.getOpenFolder();
						if (openFolder != null)
							openFolder.refreshItems();
					}
				} else if (obj instanceof LiveFolderInfo) {
					LiveFolderInfo livefolderinfo = (LiveFolderInfo) obj;
					Uri uri = livefolderinfo.uri;
					// A live folder is matched through the package owning the content provider for
					// its URI authority; an unresolvable authority keeps it.
					ProviderInfo providerinfo = packageManager
							.resolveContentProvider(uri.getAuthority(), 0);
					if (providerinfo != null) {
						Iterator packageIterator = packageNames.iterator();
						while (packageIterator.hasNext()) {
							String packageName = (String) packageIterator.next();
							if (packageName.equals(providerinfo.packageName)) {
								MLauncherModel.deleteItemFromDatabase(workspace.launcher,
										livefolderinfo);
								viewsToRemove.add(view);
							}
						}
					}
				} else if (obj instanceof AppWidgetItem) {
					AppWidgetItem appwidgetitem = (AppWidgetItem) obj;
					// A widget with no provider info is kept, since its package can't be
					// determined.
					AppWidgetProviderInfo appwidgetproviderinfo = widgetManager
							.getAppWidgetInfo(appwidgetitem.appWidgetId);
					if (appwidgetproviderinfo != null) {
						Iterator packageIterator = packageNames.iterator();
						while (packageIterator.hasNext()) {
							String packageName = (String) packageIterator.next();
							if (packageName.equals(appwidgetproviderinfo.provider
									.getPackageName())) {
								MLauncherModel.deleteItemFromDatabase(workspace.launcher,
										appwidgetitem);
								viewsToRemove.add(view);
							}
						}
					}
				}
			}
		}

		int removeCount = viewsToRemove.size();
		int removeIndex = 0;
		while (removeIndex < removeCount) {
			View child = (View) viewsToRemove.get(removeIndex);
			layout.removeViewInLayout(child);
			// Removed views that act as drag targets are also unregistered from the drag
			// controller.
			if (child instanceof DragTarget)
				workspace.dragController.removeTarget((DragTarget) child);
			removeIndex++;
		}
		// Layout and redraw are requested once, and only when at least one view was removed.
		if (removeCount > 0) {
			layout.requestLayout();
			layout.invalidate();
		}
	}
}
