/*
 * When the rename dialog appears, marks a dialog as pending, focuses the text field, selects all
 * of its text so typing replaces the old name, and asks the input method to show the keyboard.
 */
package com.sylavel.app.home;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.sylavel.app.dialog.InputDialog;

final class RenameShowListener implements DialogInterface.OnShowListener {
	final RenameFolderController controller;
	private final InputDialog inputDialog;
	
	RenameShowListener(RenameFolderController controller, InputDialog inputDialog) {
		this.controller = controller;
		this.inputDialog = inputDialog;
	}

	public final void onShow(DialogInterface dialog) {		
		controller.launcher.dialogPending = true;
		EditText mEditText = inputDialog.getEditText();
		// Focus is requested first because showSoftInput only acts on the view that currently has
		// focus.
		mEditText.requestFocus();
		mEditText.setSelection(0, mEditText.length());
		
		InputMethodManager mgr = (InputMethodManager) controller.launcher.getSystemService("input_method");
		mgr.showSoftInput(mEditText, 0);
	}
}
