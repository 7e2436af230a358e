package com.sylavel.app.home;

import android.view.View;

/**
 * Posted when a folder-zone icon is tapped: once the all-apps workspace has snapped to the
 * folder's page, opens that folder and lets clicks through again.
 */
final class AllAppsLayoutRunnable implements Runnable {
	final AllAppsScreen screen;

	AllAppsLayoutRunnable(AllAppsScreen screen) {
		this.screen = screen;
	}

	public final void run() {
		if (!screen.workspace.isScrollFinished()) {
			screen.handler.postDelayed(this, 10L);
			return;
		}
		View folder = AllAppsScreen.findFolderView(screen, screen.pendingScreen, screen.pendingFolderId);
		if (folder != null) {
			screen.launcher.openQuickFolder(folder);
		}
		AllAppsScreen.enableClicks(screen);
	}
}
