/*
 * Checks the workspace scroller: it lays out loop children once the scroll ends, else posts
 * scrollStep again.
 */
package com.sylavel.app.home;

final class WorkspaceScrollRunnable implements Runnable {

	WorkspaceScrollRunnable(AllAppsWorkspace parent) {
		this.workspace = parent;
	}

	@Override
	public final void run() {
		if (workspace.scroller.isFinished()) {
			workspace.layoutLoopChildren();
		} else {
			workspace.handler.post(workspace.scrollStep);
		}
	}

	final AllAppsWorkspace workspace;
}
