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
	 * The layout is reset before the dismiss, so the dialog closes after the change.
	 */
	public final void onClick(View arg0) {
		launcher.layoutManager.reset();
		dialog.dismiss();
	}
}
