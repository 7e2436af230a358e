/*
 * Finishes the application's landscape activity when one is recorded, then clears that reference
 * through clearLandscapeActivity, so a second run finds null and does nothing.
 */
package com.sylavel.app.home;

final class ApplicationFinishRunnable implements Runnable {
	final MLauncherApplication application;
	
	ApplicationFinishRunnable(MLauncherApplication application) { this.application = application; }
	
	public final void run() {
		if ( application.landscapeActivity != null) {
			application.landscapeActivity.finish();
			MLauncherApplication.clearLandscapeActivity(application);
		}
	}
}
