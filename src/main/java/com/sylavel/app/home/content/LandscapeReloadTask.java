/*
 * Reloads the landscape activity's content and then shows it, with showContent running after
 * loadContent in the same run.
 */
package com.sylavel.app.home.content;

final class LandscapeReloadTask implements Runnable {
    final LandscapeModeActivity activity;

    LandscapeReloadTask(LandscapeModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.loadContent();
        activity.showContent();
    }
}
