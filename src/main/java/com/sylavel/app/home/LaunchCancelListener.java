/*
 * On cancel, clears the launcher's dialogPending flag and dismisses managed dialog 1, swallowing
 * the exception dismissDialog throws for a dialog never shown.
 */
package com.sylavel.app.home;

import android.content.DialogInterface;

final class LaunchCancelListener implements DialogInterface.OnCancelListener {
	final MLauncher launcher;
	
	LaunchCancelListener(MLauncher launcher) { this.launcher = launcher; }

	public final void onCancel(DialogInterface arg0) {
		launcher.dialogPending = false;
		
		try {
			launcher.dismissDialog( 1 );
		} catch (Exception e) {}
	}
}
