/*
 * Content observer that restarts the model's loader with the application as context and false as
 * its second argument. The handler given to the constructor decides which thread onChange runs on.
 */
package com.sylavel.app.home;

import android.database.ContentObserver;
import android.os.Handler;

final class ProviderChangeObserver extends ContentObserver {
	final MLauncherApplication application;
	
	ProviderChangeObserver(MLauncherApplication application, Handler handler) {
		super(handler);
		this.application = application;
	}

	/**
	 * Any provider change reloads the workspace, regardless of selfChange.
	 */
	public final void onChange(boolean selfChange) {
		application.model.startLoader(application, false);
	}
}
