package com.sylavel.app.home;

import android.view.View;

import com.sylavel.app.dialog.ConfirmDialog;

final class ResetClickListener implements View.OnClickListener {
	final MLauncher launcher;
	private final ConfirmDialog dialog;
	
	ResetClickListener(MLauncher launcher, ConfirmDialog dialog) {
		this.launcher = launcher;
		this.dialog = dialog;
	}

	/**
	 * Deletes the screen PreviewScreens marked for deletion, then closes the dialog.
	 */
	public final void onClick(View arg0) {
		launcher.previewScreens.confirmDeleteScreen();
		dialog.dismiss();
	}
}
