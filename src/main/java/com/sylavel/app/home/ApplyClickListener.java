package com.sylavel.app.home;

import android.view.View;

import com.sylavel.app.dialog.ConfirmDialog;

final class ApplyClickListener implements View.OnClickListener {
	final MLauncher launcher;
	private final ConfirmDialog dialog;
	
	ApplyClickListener(MLauncher launcher, ConfirmDialog dialog) {
		this.launcher = launcher;
		this.dialog = dialog;
	}

	/**
	 * Applies the launcher's pending layout with true passed, then dismisses the confirm dialog.
	 */
	public final void onClick(View arg0) {
		launcher.workspace.applyLayout(launcher.pendingLayout, true);
		dialog.dismiss();
	}
}
