package com.sylavel.app.home;

/**
 * Posted after the "setChangeContents" launch intent has handed its ids to the icon provider:
 * the workspace, dock and all apps are reloaded so the changed contents show.
 */
final class ChangeContentsRunnable extends IdsLoader {
    ChangeContentsRunnable(MLauncher launcher) {
        super(launcher);
    }

    public final void run() {
        launcher.refreshWorkspace();
    }
}
