/*
 * Label placement choices: an external position, or left, centre or right alignment.
 */
package com.sylavel.app.home;

enum LabelPosition {
	EXTERNAL, LEFT, CENTER, RIGHT;
}
