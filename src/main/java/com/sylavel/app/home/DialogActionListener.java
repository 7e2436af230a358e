/*
 * Click handler for a ConfirmDialog button. It dismisses the dialog first, then passes its stored
 * index and package name to MarketActivity.applyDownloadedContent for the activity.
 */
package com.sylavel.app.home;

import android.view.View;

import com.sylavel.app.dialog.ConfirmDialog;

final class DialogActionListener implements View.OnClickListener {
	final MarketActivity activity;
	private final ConfirmDialog dialog;
	private final int index;
	private final String packageName;

	DialogActionListener(MarketActivity a, ConfirmDialog d, int i, String n) {
		this.activity = a;
		this.dialog = d;
		this.index = i;
		this.packageName = n;
    }

	public final void onClick(View v) {
		this.dialog.dismiss();
		MarketActivity.applyDownloadedContent(activity, index, packageName);
	}
}
