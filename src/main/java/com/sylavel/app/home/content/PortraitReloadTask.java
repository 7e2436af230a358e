/*
 * When run, only calls clearFakeView() on the portrait activity and does nothing else.
 */
package com.sylavel.app.home.content;

final class PortraitReloadTask implements Runnable {
    final PortraitModeActivity activity;

    PortraitReloadTask(PortraitModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.clearFakeView();
    }
}
