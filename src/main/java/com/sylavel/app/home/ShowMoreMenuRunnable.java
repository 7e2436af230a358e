package com.sylavel.app.home;

import android.view.Gravity;

/**
 * Shows the second page of the home menu (menu item 15, "more").
 */
final class ShowMoreMenuRunnable implements Runnable {
    final MLauncher launcher;

    ShowMoreMenuRunnable(MLauncher launcher) {
        this.launcher = launcher;
    }

    public final void run() {
        launcher.menu.setPage(1, 1);
        launcher.menu.showAtLocation(launcher.menu.getContentView(), Gravity.BOTTOM, 0, 0);
    }
}
