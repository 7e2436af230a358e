/*
 * Builds the launcher's popup confirm dialog. Null arguments yield null; otherwise a ConfirmDialog
 * gets its layout and then its content initialised, and dismissing it shows a toast.
 */
package com.sylavel.app.home;

import android.app.Dialog;
import android.os.Bundle;

import com.sylavel.app.dialog.ConfirmDialog;

final class PopupDialogFactory {
	final MLauncher launcher;
	
	PopupDialogFactory(MLauncher launcher) { this.launcher = launcher; }
	
	final Dialog createPopupDialog(Bundle arguments) {
		ConfirmDialog dialog = null;
		if ( arguments != null ) {
			dialog = new ConfirmDialog(launcher);
			dialog.initLayout();
			dialog.initContent();
			dialog.setOnDismissListener( new PopupDismissListener(this) );
		}
		
		return dialog;
	}
}
