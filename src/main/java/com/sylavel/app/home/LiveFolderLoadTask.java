/*
 * Runs one query of a live folder's content uri on a background thread. Back on the main thread,
 * it gives the resulting cursor to the folder as a new LiveFolderAdapter, with rows sorted by
 * name.
 */
package com.sylavel.app.home;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.LiveFolders;

/**
 * Queries a live folder provider off the UI thread and hands the rows to the folder's list.
 */
final class LiveFolderLoadTask extends AsyncTask<LiveFolderInfo, Void, Cursor> {
	private static final String[] PROJECTION = { LiveFolders._ID, LiveFolders.NAME, LiveFolders.INTENT,
			LiveFolders.ICON_PACKAGE, LiveFolders.ICON_RESOURCE };
	private final LiveFolder folder;
	/**
	 * Set by doInBackground from the first execute argument, so onPostExecute can hand the same
	 * folder info to the adapter.
	 */
	private LiveFolderInfo info;

	LiveFolderLoadTask(LiveFolder folder) {
		this.folder = folder;
	}

	@Override
	protected Cursor doInBackground(LiveFolderInfo... params) {
		info = params[0];
		return folder.getContext().getContentResolver().query(info.uri, PROJECTION, null, null, LiveFolders.NAME + " ASC");
	}

	@Override
	protected void onPostExecute(Cursor cursor) {
		// A failed query returns null, and then the folder keeps whatever adapter it had.
		if (cursor != null) {
			folder.setContentAdapter(new LiveFolderAdapter(folder.getContext(), info, cursor));
		}
	}

	@Override
	protected void onCancelled(Cursor cursor) {
		// A cancelled task hands its cursor to no adapter, so the cursor is closed here.
		if (cursor != null) {
			cursor.close();
		}
	}
}
