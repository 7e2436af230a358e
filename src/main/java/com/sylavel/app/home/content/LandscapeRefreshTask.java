/*
 * Runnable wrapper that calls activity.refresh() when run, so it can be posted to a handler.
 */
package com.sylavel.app.home.content;

final class LandscapeRefreshTask implements Runnable {
    final LandscapeModeActivity activity;

    LandscapeRefreshTask(LandscapeModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.refresh();
    }
}
