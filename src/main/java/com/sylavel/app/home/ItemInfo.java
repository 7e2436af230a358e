/*
 * Placement record for the favorites table, where -1 marks an unset id, container, screen or cell
 * and spans default to 1. The copy constructor copies every field. writeToValues puts all fields
 * but itemId into columns, and subclasses add their own; writeBitmap stores an icon as PNG.
 */
package com.sylavel.app.home;

import android.content.ContentValues;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Base of the items stored in the favorites table: id, kind, container, screen, cell and span.
 */
class ItemInfo {
	long itemId = -1L;
	int type;
	long container = -1L;
	int screen = -1;
	int cellX = -1;
	int cellY = -1;
	int spanX = 1;
	int spanY = 1;

	ItemInfo() {
	}

	ItemInfo(ItemInfo info) {
		itemId = info.itemId;
		type = info.type;
		container = info.container;
		screen = info.screen;
		cellX = info.cellX;
		cellY = info.cellY;
		spanX = info.spanX;
		spanY = info.spanY;
	}

	void writeToValues(ContentValues values) {
		values.put("itemType", type);
		values.put("container", container);
		values.put("screen", screen);
		values.put("cellX", cellX);
		values.put("cellY", cellY);
		values.put("spanX", spanX);
		values.put("spanY", spanY);
	}

	static void writeBitmap(ContentValues values, Bitmap bitmap) {
		// A null bitmap leaves the icon column out entirely.
		if (bitmap != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			values.put("icon", out.toByteArray());
		}
	}

	void release() {
	}
}
