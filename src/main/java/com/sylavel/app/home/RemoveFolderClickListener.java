package com.sylavel.app.home;

import android.view.View;

import com.sylavel.app.dialog.ConfirmDialog;

final class RemoveFolderClickListener implements View.OnClickListener {
	final MLauncher launcher;
	private final ConfirmDialog dialog;
	
	RemoveFolderClickListener(MLauncher launcher, ConfirmDialog dialog) {
		this.launcher = launcher;
		this.dialog = dialog;
	}

	/**
	 * Removes the empty all-apps folder of dialog 7, then dismisses the confirm dialog.
	 */
	public final void onClick(View arg0) {
		launcher.allApps.removeItem(launcher.removeFolderInfo, true);
		dialog.dismiss();
	}
}
