/*
 * Marks a dialog as pending on the launcher whenever the dialog appears.
 */
package com.sylavel.app.home;

import android.content.DialogInterface;

final class LaunchShowListener implements DialogInterface.OnShowListener {
	final MLauncher launcher;
	
	LaunchShowListener(MLauncher launcher) { this.launcher = launcher; }

	public final void onShow(DialogInterface arg0) {
		launcher.dialogPending = true;
	}
}
