/*
 * Drag zones over a folder icon; EXTERNAL means no zone timed.
 */
package com.sylavel.app.home;

public enum HoverZone {
	
	EXTERNAL, LEFT, CENTER, RIGHT;
}
