package com.sylavel.app.home;

/**
 * Scroll directions. The constant order fixes each ordinal value.
 */
enum ScrollDirection3 {
	LEFT, RIGHT, RETURN, DEFAULT;
}
