/*
 * Builds the all-apps sort dialog and tracks its lifecycle. The list offers a single choice over
 * allapps_sort_items, preselected at the launcher's sortType. selectedIndex holds the pending
 * choice, which SortItemClickListener updates and the OK button applies. As its own show, cancel
 * and dismiss listener, it sets and clears the launcher's dialogPending flag.
 */
package com.sylavel.app.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.sylavel.app.dialog.ListDialog;
import com.sylavel.app.dialog.StringListAdapter;

final class SortDialogController implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener, DialogInterface.OnShowListener {
	final MLauncher launcher;
	int selectedIndex;
	
	SortDialogController(MLauncher launcher) { this.launcher = launcher; }
	
	final Dialog createSortDialog() {
		String[] items = launcher.getResources().getStringArray(R.array.allapps_sort_items);
		
		StringListAdapter adapter = new StringListAdapter(launcher, items);
		
		ListDialog dialog = new ListDialog(launcher);
		
		dialog.setTitle(R.string.allapps_sort);
		dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		dialog.setAdapter(adapter, new SortItemClickListener(this));
		// sortType is used as a list position, so it must lie within the item array; a sortType of
		// 2 checks the third entry.
		dialog.getListView().setItemChecked(launcher.sortType, true);
		// The pending choice is reset each time the dialog is built, so OK without tapping keeps
		// the current sort.
		selectedIndex = launcher.sortType;

		dialog.setPositiveButton(android.R.string.ok, new SortOkClickListener(this, dialog));
		dialog.setNegativeButton(android.R.string.cancel, new SortCancelClickListener(this, dialog));
		dialog.setOnCancelListener(this);
		dialog.setOnShowListener(this);
		dialog.setOnDismissListener(this);
		
		return dialog;
	}

	public final void onDismiss(DialogInterface arg0) {
		launcher.dialogPending = false;
	}

	public final void onCancel(DialogInterface dialog) {
		launcher.dialogPending = false;
		
		try {
			// Managed dialog id 4 is dismissed as well, with exceptions ignored for a dialog never
			// shown; onDismiss then clears the flag again.
			launcher.dismissDialog( 4 );
		} catch (Exception e) {}
	}

	public final void onShow(DialogInterface dialog) {
		launcher.dialogPending = true;
	}
}
