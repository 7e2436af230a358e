/*
 * Cancelling the rename dialog, for example with back, resets the same launcher rename state as
 * the cancel button.
 */
package com.sylavel.app.home;

import android.content.DialogInterface;

final class RenameCancelListener implements DialogInterface.OnCancelListener {
	final RenameFolderController controller;
	
	RenameCancelListener(RenameFolderController controller) { this.controller = controller; }

	public final void onCancel(DialogInterface arg0) {
		controller.dismissAndReset();
	}
}
