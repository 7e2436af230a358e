/*
 * Rewrites the stored app list on a background thread from the manager's in-memory items. It
 * clears the database, then saves each folder together with its contents, then saves the top-level
 * items and the hidden-folder items in one batch. The manager's listener is notified before and
 * after the work.
 */
package com.sylavel.app.home;

import android.os.AsyncTask;

import java.util.ArrayList;

final class RefreshTask extends AsyncTask<Object, Void, Boolean> {
	final AppListManager manager;

	RefreshTask(AppListManager manager) {
		this.manager = manager;
	}

	@Override
	protected final Boolean doInBackground(Object... params) {
		// The tables are emptied first, so the saves below rebuild the whole list from scratch.
		manager.clearDatabase();
		// to insert folder first then items
		ArrayList<AppListItemInfo> folderItems = new ArrayList<AppListItemInfo>();
		ArrayList<AppListItemInfo> clonedItems = new ArrayList<AppListItemInfo>();
		for (AppListItemInfo info : manager.items) {
			if (info instanceof FolderInfo) {
				// One list is reused for every folder, so it is cleared to hold only the current
				// folder and its contents.
				folderItems.clear();
				FolderInfo folderInfo = (FolderInfo) info;
				// the folder goes first, then its contents
				folderItems.add(folderInfo);
				for (AppListItemInfo shortcutInfo : folderInfo.contents) {
					folderItems.add(shortcutInfo);
				}
				manager.saveFolderItems(folderItems);
			} else {
				clonedItems.add(info);
			}
		}
		// hidden items
		FolderInfo folderInfo = manager.getHiddenFolder();
		for (AppListItemInfo item : folderInfo.contents) {
			// The cast assumes the hidden folder holds only shortcuts; any other item type throws
			// ClassCastException.
			AppListShortcutInfo shortcutInfo = (AppListShortcutInfo) item;
			// This changes the in-memory item as well as its saved row.
			shortcutInfo.container = -300L;
			clonedItems.add(shortcutInfo);
		}
		manager.saveItems(clonedItems);
		return true;
	}

	@Override
	protected final void onPostExecute(Boolean result) {
		// AsyncTask runs this on the UI thread, so the listener can update views.
		manager.listener.onLoadFinished();
		super.onPostExecute(result);
	}

	@Override
	protected final void onPreExecute() {
		manager.listener.onLoadStarted();
		super.onPreExecute();
	}
}
