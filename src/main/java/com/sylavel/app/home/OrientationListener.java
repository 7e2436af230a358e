/*
 * Turns orientation sensor readings into a two-state pendingCount on the application and posts the
 * matching runnable on its handler: cleanupRunnable when the value becomes 1, refreshRunnable when
 * it becomes 0. Both runnables are removed before posting, so only the latest transition stays
 * queued.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

final class OrientationListener extends OrientationEventListener {
	final MLauncherApplication application;
	
	public OrientationListener(MLauncherApplication application, Context context) {
		super(context, SensorManager.SENSOR_DELAY_UI);
		
		this.application = application;
	}
	
	/**
	 * The first reading after shake detection starts only clears shakeEnabled; later readings
	 * switch between portrait and landscape.
	 */
	public final void onOrientationChanged(int orientation) {
		if ( application.shakeEnabled ) {
			MLauncherApplication.clearShakeEnabled(application);
		} else {
			if ( orientation != OrientationListener.ORIENTATION_UNKNOWN ) {
				// Readings from 0 to 29 and from 331 to 359 count as upright and set 0. Within 30
				// to 330, only the bands near 90 and 270 set 1. So 95 sets 1, 45 changes nothing,
				// and 10 resets to 0.
				if ( orientation <= 330 && orientation >= 30 ) {
					// only angles close to 90 or 270 degrees switch to landscape
					if ( ((orientation > 80 && orientation < 100) || (orientation > 260 && orientation < 280))
						&& application.pendingCount != 1 ) {
						// The value is set before posting, so repeated readings in the same band
						// post only once.
						application.pendingCount = 1;
						application.handler.removeCallbacks(application.cleanupRunnable);
						application.handler.removeCallbacks(application.refreshRunnable);
						application.handler.post(application.cleanupRunnable);
					}
				} else {
					// Same guard as above: the refresh is queued only on the transition from 1 to
					// 0.
					if ( application.pendingCount != 0 ) {
						application.pendingCount = 0;
						application.handler.removeCallbacks(application.cleanupRunnable);
						application.handler.removeCallbacks(application.refreshRunnable);
						application.handler.post(application.refreshRunnable);
					}
				}
			}
		}
	}
}
