/*
 * Four scroll direction constants with no fields or behavior.
 */
package com.sylavel.app.home;

enum AllAppsScrollDirection {
	LEFT, RIGHT, RETURN, DEFAULT;
}
