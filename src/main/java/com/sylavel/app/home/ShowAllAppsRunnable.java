package com.sylavel.app.home;

/**
 * Retries opening all apps; MLauncher.showAllApps posts it every second until the apps are bound.
 */
final class ShowAllAppsRunnable implements Runnable {
    final MLauncher launcher;

    ShowAllAppsRunnable(MLauncher launcher) {
        this.launcher = launcher;
    }

    public final void run() {
        launcher.showAllApps(true);
    }
}
