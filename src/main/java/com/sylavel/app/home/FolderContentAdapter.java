/*
 * Serves a Folder's items list to an AdapterView, reading folder.items afresh on every call. Ids
 * are plain positions, and getView ignores convertView, building a new view through
 * Folder.createItemView each time.
 */
package com.sylavel.app.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The folder's shortcuts as boxed item views made by Folder.createItemView.
 */
final class FolderContentAdapter extends BaseAdapter {
	private final Folder folder;

	FolderContentAdapter(Folder folder) {
		this.folder = folder;
	}

	@Override
	public int getCount() {
		return folder.items.size();
	}

	@Override
	public Object getItem(int position) {
		return folder.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return Folder.createItemView(folder, folder.items.get(position));
	}
}
