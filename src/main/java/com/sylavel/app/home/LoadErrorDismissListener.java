/*
 * Button handler that dismisses the confirm dialog it was built with when clicked.
 */
package com.sylavel.app.home;

import android.view.View;

import com.sylavel.app.dialog.ConfirmDialog;

final class LoadErrorDismissListener implements View.OnClickListener {
	private final ConfirmDialog dialog;
	final MarketView.CustomWebViewClient client;

	LoadErrorDismissListener(MarketView.CustomWebViewClient customwebviewclient, ConfirmDialog dialog) {
		client = customwebviewclient;
		this.dialog = dialog;
	}

	public final void onClick(View view) {
		dialog.dismiss();
	}
}
