/*
 * Each time the popup dialog is dismissed, by any path, shows the content_popup_toast_msg toast
 * for a long duration, using the factory's launcher as context.
 */
package com.sylavel.app.home;

import android.content.DialogInterface;
import android.widget.Toast;

final class PopupDismissListener implements DialogInterface.OnDismissListener {
	final PopupDialogFactory owner;
	
	PopupDismissListener(PopupDialogFactory owner) { this.owner = owner; }

	public final void onDismiss(DialogInterface dialog) {
		Toast.makeText(owner.launcher, R.string.content_popup_toast_msg, Toast.LENGTH_LONG).show();
	}
}
