/*
 * Runnable that starts PortraitModeActivity from the launcher, so the start can be posted to a
 * handler instead of happening inline.
 */
package com.sylavel.app.home;

import android.content.Intent;

import com.sylavel.app.home.content.PortraitModeActivity;

final class PortraitModeStarter implements Runnable {
	final MLauncher launcher;
	
	PortraitModeStarter(MLauncher launcher) { this.launcher = launcher; }
	
	public final void run() {
		Intent intent = new Intent(launcher, PortraitModeActivity.class);
		launcher.startActivity(intent);
	}
}
