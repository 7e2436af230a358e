/*
 * Builds the rename input dialog and owns the cleanup its listeners share. createRenameDialog
 * stores the dialog id in mode. dismissAndReset later passes that id to dismissDialog, and
 * RenameOkClickListener uses it to choose what gets renamed. Since every listener reads this one
 * field, a later createRenameDialog call changes the target for all of them.
 */
package com.sylavel.app.home;

import android.app.Dialog;

import com.sylavel.app.dialog.InputDialog;

final class RenameFolderController {
	final MLauncher launcher;
	int mode;
	
	RenameFolderController(MLauncher launcher) { this.launcher = launcher; }
	
	/**
	 * Clears every rename target the launcher may hold, not only the one mode selects, and marks
	 * no dialog pending.
	 */
	final void dismissAndReset() {
		launcher.dismissDialog(mode);
		launcher.editFolderInfo = null;
		launcher.dialogPending = false;
		launcher.renameFolder = null;
		launcher.selectedDockItem = null;
	}
	
	final Dialog createRenameDialog(int whichDialog) {
		mode = whichDialog;
		
		InputDialog inputDialog = new InputDialog(launcher);
		inputDialog.setTitle(R.string.rename_folder_title);
		inputDialog.setCancelable(true);
		inputDialog.setOnCancelListener(new RenameCancelListener(this));
		
		inputDialog.setPositiveButton(R.string.rename_action, new RenameOkClickListener(this, inputDialog));
		inputDialog.setNegativeButton(R.string.cancel_action, new RenameCancelClickListener(this, inputDialog));
		inputDialog.setOnShowListener( new RenameShowListener(this, inputDialog) );
		
		return inputDialog;
	}
}
