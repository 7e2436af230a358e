package com.sylavel.app.home;

import android.content.Intent;

/**
 * Tag of a live folder item view: the row id, and the row's own intent unless the folder's base
 * intent is to be used.
 */
final class LiveFolderTag {
	boolean useBaseIntent;
	long id;
	Intent intent;
}
