/*
 * Cancel button of the rename dialog. It resets the launcher's rename state through the
 * controller, which dismisses by dialog id, then dismisses the input dialog object directly.
 */
package com.sylavel.app.home;

import android.view.View;

import com.sylavel.app.dialog.InputDialog;

final class RenameCancelClickListener implements View.OnClickListener {
	final RenameFolderController controller;
	private final InputDialog inputDialog;
	
	RenameCancelClickListener(RenameFolderController controller, InputDialog inputDialog) {
		this.controller = controller;
		this.inputDialog = inputDialog;
	}
	
	public final void onClick(View arg0) {		
		controller.dismissAndReset();
		inputDialog.dismiss();
	}
}
