package com.sylavel.app.home;

/**
 * A folder on the workspace, user or live.
 */
class FolderData extends ItemInfo {
	CharSequence title;
	boolean opened;
}
