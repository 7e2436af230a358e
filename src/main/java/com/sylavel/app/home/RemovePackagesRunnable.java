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

/**
 * Removes workspace items belonging to packages in packageNames. Shortcuts and folder entries
 * match by component package, live folders by provider package, and widgets by provider package.
 */
final class RemovePackagesRunnable implements Runnable {
	final Workspace workspace;
	private final CellLayout layout;
	private final HashSet packageNames;
	private final PackageManager packageManager;
	private final AppWidgetManager widgetManager;

	RemovePackagesRunnable(Workspace workspace1, CellLayout celllayout,
			HashSet hashset, PackageManager packagemanager,
			AppWidgetManager appwidgetmanager) {
		workspace = workspace1;
		layout = celllayout;
		packageNames = hashset;
		packageManager = packagemanager;
		widgetManager = appwidgetmanager;
	}

	@Override
	public final void run() {
		// Views are collected here and removed after the scan. Removing them during the index loop
		// would shift later children.
		ArrayList arraylist = new ArrayList();
		arraylist.clear();
		int i = layout.getChildCount();
		int j = 0;
		for (int k = i; j < k; j++) {
			View view = layout.getChildAt(j);
			Object obj = view.getTag();
			if (obj instanceof ShortcutInfo) {
				ShortcutInfo shortcutinfo = (ShortcutInfo) obj;
				Intent intent = shortcutinfo.intent;
				ComponentName componentname = intent.getComponent();
				// Only launcher shortcuts (ACTION_MAIN with an explicit component) are matched.
				// Other shortcuts are kept.
				if ("android.intent.action.MAIN".equals(intent.getAction())
						&& componentname != null) {
					Iterator iterator = packageNames.iterator();
					while (iterator.hasNext()) {
						String s = (String) iterator.next();
						// Set entries are unique, so each view is added at most once.
						if (s.equals(componentname.getPackageName())) {
							MLauncherModel.deleteItemFromDatabase(workspace.launcher, shortcutinfo);
							arraylist.add(view);
						}
					}
				}
			} else {
				if (obj instanceof UserFolderInfo) {
					UserFolderInfo userfolderinfo = (UserFolderInfo) obj;
					ArrayList arraylist1 = userfolderinfo.items;
					// Matches are gathered and removed after the loop, which keeps the index-based
					// loop valid.
					ArrayList arraylist2 = new ArrayList(1);
					int l = arraylist1.size();
					boolean flag = false;
					for (int i1 = 0; i1 < l; i1++) {
						ShortcutInfo shortcutinfo1 = (ShortcutInfo) arraylist1
								.get(i1);
						Intent intent1 = shortcutinfo1.intent;
						ComponentName componentname1 = intent1.getComponent();
						if ("android.intent.action.MAIN".equals(intent1
								.getAction()) && componentname1 != null) {
							Iterator iterator2 = packageNames.iterator();
							while (iterator2.hasNext()) {
								String s2 = (String) iterator2.next();
								if (s2
										.equals(componentname1.getPackageName())) {
									arraylist2.add(shortcutinfo1);
									MLauncherModel.deleteItemFromDatabase(workspace.launcher,
											shortcutinfo1);
									flag = true;
								}
							}
						}
					}

					arraylist1.removeAll(arraylist2);
					// Only when something was removed: the stored folder is updated and any open
					// folder view is refreshed. The folder icon itself stays on the workspace.
					if (flag) {
						workspace.launcher.refreshUserFolder(userfolderinfo);
						Folder folder1 = workspace.getOpenFolder();
						if (folder1 != null)
							folder1.refreshItems();
					}
				} else if (obj instanceof LiveFolderInfo) {
					LiveFolderInfo livefolderinfo = (LiveFolderInfo) obj;
					Uri uri = livefolderinfo.uri;
					// Live folders whose authority no longer resolves are left in place.
					ProviderInfo providerinfo = packageManager
							.resolveContentProvider(uri.getAuthority(), 0);
					if (providerinfo != null) {
						Iterator iterator1 = packageNames.iterator();
						while (iterator1.hasNext()) {
							String s1 = (String) iterator1.next();
							if (s1.equals(providerinfo.packageName)) {
								MLauncherModel.deleteItemFromDatabase(workspace.launcher,
										livefolderinfo);
								arraylist.add(view);
							}
						}
					}
				} else if (obj instanceof AppWidgetItem) {
					AppWidgetItem appwidgetitem = (AppWidgetItem) obj;
					AppWidgetProviderInfo appwidgetproviderinfo = widgetManager
							.getAppWidgetInfo(appwidgetitem.appWidgetId);
					// Widgets without provider info are left in place.
					if (appwidgetproviderinfo != null) {
						Iterator iterator = packageNames.iterator();
						while (iterator.hasNext()) {
							String s = (String) iterator.next();
							if (s.equals(appwidgetproviderinfo.provider
									.getPackageName())) {
								MLauncherModel.deleteItemFromDatabase(workspace.launcher,
										appwidgetitem);
								arraylist.add(view);
							}
						}
					}
				}
			}
		}

		int i2 = arraylist.size();
		int j2 = 0;
		while (j2 < i2) {
			View view1 = (View) arraylist.get(j2);
			// removeViewInLayout skips the per-view layout pass. The single requestLayout and
			// invalidate below cover every removal.
			layout.removeViewInLayout(view1);
			// Removed drag targets are also unregistered, so the drag controller keeps no stale
			// views.
			if (view1 instanceof DragTarget)
				workspace.dragController.removeTarget((DragTarget) view1);
			j2++;
		}
		if (i2 > 0) {
			layout.requestLayout();
			layout.invalidate();
		}
	}
}
