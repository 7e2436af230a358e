/*
 * Click listener for a confirm dialog button whose only action is dismissing that dialog; it keeps
 * the launcher and dialog it was built with.
 */
package com.sylavel.app.home;

import android.view.View;

import com.sylavel.app.dialog.ConfirmDialog;

final class DismissClickListener implements View.OnClickListener {
	final MLauncher launcher;
	private final ConfirmDialog dialog;
	
	DismissClickListener(MLauncher launcher, ConfirmDialog dialog) {
		this.launcher = launcher;
		this.dialog = dialog;
	}

	public final void onClick(View arg0) {
		dialog.dismiss();
	}
}
