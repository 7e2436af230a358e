/*
 * Folder item of type 1 with a title and a list of shortcuts; writeToValues adds the title column
 * to the shared fields.
 */
package com.sylavel.app.home;

import android.content.ContentValues;

import java.util.ArrayList;

public final class FolderInfo extends AppListItemInfo {
	
	public CharSequence title;
	public ArrayList<AppListShortcutInfo> contents;

	FolderInfo() {
		contents = new ArrayList<AppListShortcutInfo>();
		itemType = 1;
	}

	@Override
	public final void writeToValues(ContentValues values) {
		super.writeToValues(values);
		// The title must be set first, since toString is called on it.
		values.put("title", title.toString());
	}

	public final void addItem(AppListShortcutInfo shortcutInfo) {
		contents.add(shortcutInfo);
	}
}
