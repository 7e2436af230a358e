package com.sylavel.app.home;

final class WorkspaceRunnable implements Runnable {
	final Workspace workspace;

	WorkspaceRunnable(Workspace workspace) {
		this.workspace = workspace;
	}

	@Override
	public final void run() {
		if (workspace.scroller.isFinished()) {
			// Clamped so that a negative pendingPage lands on page 0.
			workspace.currentPage = Math.max(workspace.pendingPage, 0);
			workspace.layoutLooping();
		} else {
			// Polls until the scroll ends by reposting loopRunnable.
			workspace.handler.post(workspace.loopRunnable);
		}
	}
}
