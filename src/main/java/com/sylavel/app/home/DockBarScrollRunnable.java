package com.sylavel.app.home;

final class DockBarScrollRunnable implements Runnable {
    final DockBarWorkspace workspace;

    DockBarScrollRunnable(DockBarWorkspace param) {
        workspace = param;
    }

    /**
     * Re-posts workspace.scrollRunnable until the scroller finishes, then calls finishScroll once
     * and stops.
     */
    public void run() {
        if (workspace.scroller.isFinished()) {
            workspace.finishScroll();
            return;
        }
        workspace.scrollHandler.post(workspace.scrollRunnable);
    }
}
