/*
 * Holds a ContentActivity and a raw list of items; the deletion goes through the content manager
 * held statically on ContentActivity rather than through the instance.
 */
package com.sylavel.app.shake;

import java.util.ArrayList;

/**
 * Removes the selected packages, removes dialog 101, then leaves delete mode.
 */
final class UpdateRunnable implements Runnable {

    final ContentActivity activity;

    private final ArrayList items;

    UpdateRunnable(ContentActivity a, ArrayList list) {
        activity = a;
        items = list;
    }

    @Override
    public final void run() {
        ContentActivity.contentManager.removeItems(items);
        activity.removeDialog(101);
        activity.finishDeleteMode();
    }
}
