/*
 * Each click saves the check box state under content_direct_apply in the activity's prefs. The
 * clicked view must be a CheckBox, and commit writes synchronously.
 */
package com.sylavel.app.home;

import android.content.SharedPreferences.Editor;
import android.view.View;
import android.widget.CheckBox;

final class DirectApplyCheckListener implements View.OnClickListener {
	final MarketActivity activity;

	DirectApplyCheckListener(MarketActivity a) {
		this.activity = a;
    }

	public final void onClick(View v) {
		boolean enable = ((CheckBox) v).isChecked();
		Editor ed = activity.prefs.edit();
		ed.putBoolean("content_direct_apply", enable);
		ed.commit();
	}
}
