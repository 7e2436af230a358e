/*
 * Dialog button handler with an empty onClick, for a button that needs no action of its own.
 */
package com.sylavel.app.home;

import android.content.DialogInterface;

final class NoopDialogClickListener implements DialogInterface.OnClickListener {
	final PreferenceSettings settings;

	NoopDialogClickListener(PreferenceSettings settings) {
		this.settings = settings;
	}

	public final void onClick(DialogInterface dialog, int which) {
	}
}
