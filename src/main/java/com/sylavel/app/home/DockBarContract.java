/*
 * Content URIs for dock bar rows under the msettings provider. uriForId appends a row id, so 7
 * gives .../dockbar/7.
 */
package com.sylavel.app.home;

import android.net.Uri;

public final class DockBarContract implements FavoritesColumns {

	public static final Uri
	    CONTENT_URI = Uri.parse("content://com.sylavel.app.home.msettings/dockbar");

	public static Uri uriForId(long favoriteId) {
        return Uri.parse("content://com.sylavel.app.home.msettings/dockbar/" + favoriteId);
    }
}
