/*
 * Holds the fields shared by every app-list item: database id, position index, type, containing
 * folder and disabled flag. Every field except disabled starts at -1. writeToValues copies the
 * fields into ContentValues columns for storage.
 */
package com.sylavel.app.home;

import android.content.ContentValues;

public class AppListItemInfo {
	public long id;
	public int index;
	public int itemType;
	public long container;
	public int disabled;

	public AppListItemInfo() {
		id = -1L;
		index = -1;
		itemType = -1;
		container = -1L;
		disabled = 0;
	}

	/**
	 * The id is not written, so callers must handle the row key themselves.
	 */
	public void writeToValues(ContentValues values) {
		values.put("itemType", Integer.valueOf(itemType));
		values.put("container", Long.valueOf(container));
		values.put("itemIndex", Integer.valueOf(index));
		values.put("disabled", Integer.valueOf(disabled));
	}

	@Override
	public String toString() {
		return (new StringBuilder("Item(id=")).append(id).append(" type=")
				.append(itemType).append(")").toString();
	}
}
