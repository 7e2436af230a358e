package com.sylavel.app.home;

/**
 * FolderIcon sets OPEN only while a shortcut stays over its centre.
 */
enum FolderState {
	CLOSE, OPEN
}
