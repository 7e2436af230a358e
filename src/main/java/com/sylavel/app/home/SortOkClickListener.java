package com.sylavel.app.home;

import android.view.View;

import com.sylavel.app.dialog.ListDialog;

final class SortOkClickListener implements View.OnClickListener {
	final SortDialogController owner;
	private final ListDialog dialog;
	
	SortOkClickListener(SortDialogController owner, ListDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	/**
	 * Order: set the sort type, sort all apps, then persist it under "sortType".
	 * commit writes synchronously.
	 */
	public final void onClick(View arg0) {
		owner.launcher.sortType = owner.selectedIndex;
		owner.launcher.allApps.sortItems(owner.launcher.sortType);
		owner.launcher.prefs.edit().putInt("sortType", owner.launcher.sortType).commit();
		
		dialog.dismiss();
	}
}
