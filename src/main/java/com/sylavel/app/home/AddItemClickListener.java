package com.sylavel.app.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.sylavel.app.dialog.ListDialog;

/**
 * Rows of the add-to-home dialog (AddItemAdapter): 0 applications, 1 shortcuts, 2 a new folder,
 * 3 to 6 the default call, message, contacts and browser shortcuts. The new item goes into the
 * launcher's pending cell.
 */
final class AddItemClickListener implements AdapterView.OnItemClickListener {
    private static final String[] DEFAULT_KEYS = { "call", "msg", "contacts", "browser" };
    private static final int[] DEFAULT_TITLES = { R.string.default_call, R.string.default_msg, R.string.default_contacts,
            R.string.default_browser };
    final MLauncher launcher;
    private final ListDialog dialog;

    AddItemClickListener(MLauncher launcher, ListDialog dialog) {
        this.launcher = launcher;
        this.dialog = dialog;
    }

    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.dismiss();
        Intent data = new Intent();
        switch (position) {
            case 0: {
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
                pickIntent.putExtra(Intent.EXTRA_INTENT, mainIntent);
                pickIntent.putExtra(Intent.EXTRA_TITLE, launcher.getText(R.string.title_select_application));
                launcher.startActivityForResult(pickIntent, 6);
                break;
            }
            case 1:
                MLauncher.showShortcutPicker(launcher);
                break;
            case 2:
                // Request 8 with the folder entry creates an empty user folder in the cell.
                data.putExtra(Intent.EXTRA_SHORTCUT_NAME, launcher.getString(R.string.group_folder));
                launcher.onActivityResult(8, Activity.RESULT_OK, data);
                break;
            default: {
                // A default intent is added like a picked shortcut (request 1).
                new DefaultIntents(launcher);
                Intent intent = (Intent) DefaultIntents.getIntents().get(DEFAULT_KEYS[position - 3]).clone();
                data.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                data.putExtra(Intent.EXTRA_SHORTCUT_NAME, launcher.getString(DEFAULT_TITLES[position - 3]));
                launcher.onActivityResult(1, Activity.RESULT_OK, data);
                break;
            }
        }
    }
}
