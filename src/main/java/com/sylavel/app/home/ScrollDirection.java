package com.sylavel.app.home;

/**
 * Denotes the direction of scrolling.
 */
enum ScrollDirection {
	LEFT,
	RIGHT,
	RETURN,
	DEFAULT,
}
