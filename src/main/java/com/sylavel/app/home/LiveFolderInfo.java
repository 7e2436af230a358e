/*
 * Live folder record of kind 3, written as the base placement columns plus title, uri, the
 * optional base intent, icon type 0, display mode and the optional icon package and name.
 */
package com.sylavel.app.home;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * A live folder: a provider uri shown as a folder.
 */
final class LiveFolderInfo extends FolderData {
	Intent baseIntent;
	Uri uri;
	int displayMode;
	Bitmap icon;
	Intent.ShortcutIconResource iconResource;

	LiveFolderInfo() {
		type = 3;
	}

	@Override
	final void writeToValues(ContentValues values) {
		super.writeToValues(values);
		// title and uri must both be set before writing, since both are dereferenced here.
		values.put("title", title.toString());
		values.put("uri", uri.toString());
		if (baseIntent != null) {
			values.put("intent", baseIntent.toUri(0));
		}
		values.put("iconType", 0);
		values.put("displayMode", displayMode);
		if (iconResource != null) {
			values.put("iconPackage", iconResource.packageName);
			values.put("iconResource", iconResource.resourceName);
		}
	}
}
