package com.sylavel.app.home;

final class WorkspaceRunnable implements Runnable {
	final Workspace workspace;

	WorkspaceRunnable(Workspace workspace) {
		this.workspace = workspace;
	}

	@Override
	public final void run() {
		if (workspace.scroller.isFinished()) {
			// computeScroll may already have committed the page and reset pendingPage to -1.
			if (workspace.pendingPage != -1) {
				workspace.currentPage = workspace.pendingPage;
			}
			workspace.layoutLooping();
		} else {
			// Polls until the scroll ends by reposting workspaceRunnable.
			workspace.handler.post(workspace.workspaceRunnable);
		}
	}
}
