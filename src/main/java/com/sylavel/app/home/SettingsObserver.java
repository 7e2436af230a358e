/*
 * Content observer whose handler binds to the constructing thread's looper, so it must be built on
 * a looper thread; each change reapplies the launcher's wallpaper visibility.
 */
package com.sylavel.app.home;

import android.database.ContentObserver;
import android.os.Handler;

final class SettingsObserver extends ContentObserver {
	final MLauncher launcher;
	
	public SettingsObserver(MLauncher launcher) {
		super(new Handler());
		this.launcher = launcher;
	}

	public final void onChange(boolean selfChange) {
		launcher.updateWallpaperVisibility();
	}
}
