/*
 * Click handler that opens no dialog and passes its stored index and package name straight to
 * MarketActivity.applyDownloadedContent, the same call DialogActionListener makes.
 */
package com.sylavel.app.home;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
	final MarketActivity activity;
	private final String packageName;
	private final int index;

	ItemClickListener(MarketActivity a, int i, String n) {
		this.activity = a;
		this.index = i;
		this.packageName = n;
    }

	public final void onClick(View v) {
		MarketActivity.applyDownloadedContent(activity, index, packageName);
	}
}
