/*
 * Three favorites URIs that differ only in the notify query parameter. uriForId always builds a
 * per-row URI with notify=false, so 42 gives .../favorites/42?notify=false.
 */
package com.sylavel.app.home;

import android.net.Uri;

final class FavoritesContract implements FavoritesColumns {

	static final Uri CONTENT_URI = Uri.parse("content://com.sylavel.app.home.msettings/favorites");
	static final Uri CONTENT_URI_NO_NOTIFY = Uri.parse("content://com.sylavel.app.home.msettings/favorites?notify=false");
	static final Uri CONTENT_URI_NOTIFY = Uri.parse("content://com.sylavel.app.home.msettings/favorites?notify=true");

	static Uri uriForId(long favoriteId) {
        return Uri.parse("content://com.sylavel.app.home.msettings/favorites/" + favoriteId + "?notify=false");
    }
}
