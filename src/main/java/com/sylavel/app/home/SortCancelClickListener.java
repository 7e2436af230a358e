/*
 * Cancel button of the sort dialog: it only dismisses, leaving the launcher's sortType untouched.
 */
package com.sylavel.app.home;

import android.view.View;

import com.sylavel.app.dialog.ListDialog;

final class SortCancelClickListener implements View.OnClickListener {
	final SortDialogController owner;
	private final ListDialog dialog;
	
	SortCancelClickListener(SortDialogController owner, ListDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	public final void onClick(View arg0) {
		dialog.dismiss();
	}
}
