/*
 * Handles a tap in the dock add dialog: it dismisses the dialog, then either starts a system
 * activity picker whose result the launcher receives under a request code, or changes the dock bar
 * directly.
 */
package com.sylavel.app.home;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.sylavel.app.dialog.ListDialog;

/**
 * Rows of the dock add dialog (dialog 0, AddItemAdapter) for the slot DockBarWorkspace.pendingIndex:
 * 0 an application (request 11), 1 a shortcut (request 12, then 13), 2 a folder, 3 to 6 the
 * default call, message, contacts and browser intents.
 */
final class AddDockBarClickListener implements AdapterView.OnItemClickListener {
    final MLauncher launcher;
    private final ListDialog dialog;

    AddDockBarClickListener(MLauncher launcher, ListDialog dialog) {
        this.launcher = launcher;
        this.dialog = dialog;
    }

    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissed before acting, so the dialog is already gone when the picker or the dock
        // change shows.
        dialog.dismiss();
        switch (position) {
            case 0: {
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
                // A MAIN/LAUNCHER intent as EXTRA_INTENT limits the picker to launchable
                // activities.
                pickIntent.putExtra(Intent.EXTRA_INTENT, mainIntent);
                pickIntent.putExtra(Intent.EXTRA_TITLE, launcher.getText(R.string.title_select_application));
                launcher.startActivityForResult(pickIntent, 11);
                break;
            }
            case 1: {
                Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
                // The picker lists activities that answer ACTION_CREATE_SHORTCUT.
                pickIntent.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_CREATE_SHORTCUT));
                pickIntent.putExtra(Intent.EXTRA_TITLE, launcher.getText(R.string.title_select_shortcut));
                launcher.startActivityForResult(pickIntent, 12);
                break;
            }
            case 2:
                launcher.dockBar.applyFolderName();
                break;
            // Rows 3 and above pass their own position, so applyDefaultIntent must map 3 to 6 to
            // their intents.
            default:
                launcher.dockBar.applyDefaultIntent(position);
                break;
        }
    }
}
