package com.sylavel.app.home;

import android.view.View;

final class AllAppsClickListener implements View.OnClickListener {
	final AllAppsScreen screen;

	AllAppsClickListener(AllAppsScreen allappsscreen) {
		screen = allappsscreen;
	}

	@Override
	public final void onClick(View view) {
		// The home button closes the all-apps screen.
		screen.launcher.hideAllApps(true);
	}
}
