/*
 * Records the tapped position as the pending sort choice; nothing changes until the OK button
 * copies it to sortType.
 */
package com.sylavel.app.home;

import android.view.View;
import android.widget.AdapterView;

final class SortItemClickListener implements AdapterView.OnItemClickListener {
	final SortDialogController owner;
	
	SortItemClickListener(SortDialogController owner) { this.owner = owner; }	

	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		owner.selectedIndex = position;
	}
}
