package com.sylavel.app.home;

final class DockBarScrollRunnable implements Runnable {
    final DockBarWorkspace workspace;

    DockBarScrollRunnable(DockBarWorkspace param) {
        workspace = param;
    }

    /**
     * Re-posts workspace.scrollChecker until the scroller finishes, then calls layoutLooping once
     * and stops.
     */
    public void run() {
        if (workspace.scroller.isFinished()) {
            workspace.layoutLooping();
            return;
        }
        workspace.handler.post(workspace.scrollChecker);
    }
}
