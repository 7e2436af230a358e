/*
 * Applies pending app changes to the all-apps grid once the screen's load task is done, by
 * filtering the pending apps by the pending packages and finishing the update. Until the task is
 * done, it posts the screen's update runnable again after 10 ms.
 */
package com.sylavel.app.home;

final class PackageCancelListener implements Runnable {
	final AllAppsScreen screen;

	/**
	 * 생성자
	 * @param allappsScreen AllAppsScreen
	 */
	PackageCancelListener(AllAppsScreen allappsScreen) {
		screen = allappsScreen;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {
		if (screen.loadTask.isDone()) {
			screen.appGrid.setApps(screen.filterApps(screen.pendingApps, screen.pendingPackages));
			screen.finishUpdate();
		} else {
			screen.handler.postDelayed(screen.updateRunnable, 10L);
		}
	}
}
