package com.sylavel.app.home;

/**
 * Reposts workspace.loopRunnable, not itself, so polling continues only while that field holds
 * this runnable.
 */
final class FolderOpenRunnable implements Runnable {
	final UserFolderWorkspace workspace;

	FolderOpenRunnable(UserFolderWorkspace userfolderworkspace) {
		workspace = userfolderworkspace;
	}

	@Override
	public final void run() {
		if (workspace.scroller.isFinished()) {
			// scrolling finished: lay out the pages and select the current one
			workspace.layoutLoopPages();
			workspace.folder.setNavigatorPage(workspace.currentPage);
		} else {
			// still scrolling, check again later
			workspace.handler.post(workspace.loopRunnable);
		}
	}
}
