package com.sylavel.app.shake;

import java.util.ArrayList;

/**
 * Hands the items to the static list adapter, removes dialog 101, then starts the service.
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
        ContentActivity.listAdapter.setItems(items);
        activity.removeDialog(101);
        activity.startService();
    }
}
