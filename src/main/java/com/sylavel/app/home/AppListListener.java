/*
 * Callbacks that a refresh uses to signal when a reload starts and finishes.
 */
package com.sylavel.app.home;

public interface AppListListener {
	 void onLoadStarted();
	 void onLoadFinished();
}
