/*
 * Folder icon state: OPEN pulses while a shortcut hovers centrally.
 */
package com.sylavel.app.home;

public enum FolderState {
	CLOSE, OPEN
}
