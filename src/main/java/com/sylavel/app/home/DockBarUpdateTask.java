/*
 * Runs in the background and calls insert() on every dock item of the workspace. A null or empty
 * item list makes it return at once; the result is always null.
 */
package com.sylavel.app.home;

import android.os.AsyncTask;

final class DockBarUpdateTask extends AsyncTask<Object, Object, Object> {
    final DockBarWorkspace workspace;

    DockBarUpdateTask(DockBarWorkspace workspace) {
        this.workspace = workspace;
    }

    protected Object doInBackground(Object... args) {
        if (workspace.items == null
                || workspace.items.size() == 0) {
            return null;
        }

        for (DockItemInfo item : workspace.items) {
            item.insert();
        }

        return null;
    }
}
