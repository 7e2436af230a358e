package com.sylavel.app.home;

import android.view.View;

final class AllAppsClickListener implements View.OnClickListener {
	final AllAppsScreen screen;

	AllAppsClickListener(AllAppsScreen allappsscreen) {
		screen = allappsscreen;
	}

	@Override
	public final void onClick(View view) {
		// The controller is reset before update(true), so the update starts from a cleared state.
		screen.controller.reset();
		screen.controller.update(true);
	}
}
