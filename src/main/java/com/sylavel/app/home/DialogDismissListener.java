/*
 * Click handler that dismisses its ConfirmDialog and does nothing else, so the activity's state
 * stays as it was.
 */
package com.sylavel.app.home;

import android.view.View;

import com.sylavel.app.dialog.ConfirmDialog;

final class DialogDismissListener implements View.OnClickListener {
	final MarketActivity activity;
	private final ConfirmDialog dialog;

	DialogDismissListener(MarketActivity a, ConfirmDialog d) {
		this.activity = a;
		this.dialog = d;
    }

	public final void onClick(View v) {
		this.dialog.dismiss();
	}
}
