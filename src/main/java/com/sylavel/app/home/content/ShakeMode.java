package com.sylavel.app.home.content;

/**
 * Selects between the default shake behaviour and the shake2 behaviour.
 */
enum ShakeMode {

	/** normal shake mode */
	DEFAULT,

	/** shake2 mode */
	SHAKE2
}
