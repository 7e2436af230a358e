/*
 * When run, calls activity.clearContent() on the portrait activity; nothing is reloaded here.
 */
package com.sylavel.app.home.content;

final class PortraitRefreshTask implements Runnable {
    final PortraitModeActivity activity;

    PortraitRefreshTask(PortraitModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.clearContent();
    }
}
