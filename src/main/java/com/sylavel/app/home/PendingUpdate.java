/*
 * Runnable that forwards removed items to the launcher callbacks only if those callbacks are still
 * the ones held by the owner's model when it runs. If they were replaced in the meantime, the
 * update is dropped.
 */
package com.sylavel.app.home;

import java.util.ArrayList;

final class PendingUpdate implements Runnable {
    final MLauncherApplication owner;
    private final LauncherCallbacks target;
    private final ArrayList items;
    private final boolean merge;

    PendingUpdate(MLauncherApplication launcher, LauncherCallbacks callbacks,
    		ArrayList itemArray, boolean mergeResults) {
        owner = launcher;
        target = callbacks;
        items = itemArray;
        merge = mergeResults;
    }

    public final void run() {
        if (target == owner.model.callbacks.get()) {
            target.bindAppsRemoved(items, merge);
        }
    }
}
