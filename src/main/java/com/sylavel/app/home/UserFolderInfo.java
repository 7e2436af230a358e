/*
 * Folder record whose shortcuts live in items; saving adds its title to the base values, so title
 * must be set first.
 */
package com.sylavel.app.home;

import android.content.ContentValues;

import java.util.ArrayList;

final class UserFolderInfo extends FolderData {
	ArrayList<ShortcutInfo> items;

	UserFolderInfo() {
		items = new ArrayList<ShortcutInfo>();
		// type 2 marks this item as a user folder.
		type = 2;
	}

	@Override
	final void writeToValues(ContentValues contentvalues) {
		super.writeToValues(contentvalues);
		contentvalues.put("title", title.toString());
	}

	public final void add(ShortcutInfo shortcutinfo) {
		items.add(shortcutinfo);
	}
}
