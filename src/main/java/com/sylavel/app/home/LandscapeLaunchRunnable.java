/*
 * Opens LandscapeModeActivity only when every gate passes. The android_wallpaper_mode preference
 * must be off (default false), a launcher must exist, all-apps must be closed and no drag in
 * progress. screenMode and the theme's orientation flag must both be 1, no landscape activity may
 * be recorded, and the launcher must be on top. Any failed check makes run a no-op, so posting it
 * repeatedly is harmless.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sylavel.app.home.content.LandscapeModeActivity;

final class LandscapeLaunchRunnable implements Runnable {
	final MLauncherApplication application;
	
	LandscapeLaunchRunnable(MLauncherApplication application) { this.application = application; }
	
	public final void run() {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(application);
		boolean useAndroidWallpaper = preferences.getBoolean("android_wallpaper_mode", false);
		
		if ( !useAndroidWallpaper && application.launcher != null ) {
			if ( !application.launcher.isAllAppsOpen() && !application.launcher.getDragController().isDragging() ) {
				if ( application.screenMode == 1 ) {
					int mode = application.themeManager.getOrientationFlag();
					if ( mode == 1 ) {
						// A recorded landscape activity means one is already running, and starting
						// again would stack a second.
						if ( application.landscapeActivity == null ) {
							if ( application.isLauncherOnTop() ) {
								// Popups are closed before the activity start.
								application.launcher.dismissAllPopups();
								
								Intent intent = new Intent(application.launcher, LandscapeModeActivity.class);
								application.launcher.startActivity(intent);
							}
						}
					}
				}
			}
		}
	}
}
