package com.sylavel.app.home;

import android.view.Gravity;

/**
 * Shows the first page of the home menu again (menu item 16, "back").
 */
final class ShowMainMenuRunnable implements Runnable {
    final MLauncher launcher;

    ShowMainMenuRunnable(MLauncher launcher) {
        this.launcher = launcher;
    }

    public final void run() {
        launcher.menu.setPage(1, 0);
        launcher.menu.showAtLocation(launcher.menu.getContentView(), Gravity.BOTTOM, 0, 0);
    }
}
