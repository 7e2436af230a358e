/*
 * Overshoot curve 1 + s²((1 + T)s + T) with s = t - 1, giving 0 at t = 0 and 1 at t = 1.
 */
package com.sylavel.app.home;

import android.view.animation.Interpolator;

final class ScrollOvershootInterpolator implements Interpolator {

	private float tension;

	public ScrollOvershootInterpolator() {
		tension = 1.3F;
	}

	public final void reset() {
		tension = 0.0F;
	}

	public final void setDuration(int duration) {
		// A longer duration divides the tension, and reset sets it to zero, leaving no overshoot.
		tension = (duration > 0) ? (1.3F / duration) : 1.3F;
	}

	@Override
	public final float getInterpolation(float time) {
		time -= 1.0F;
		return 1.0F + time * time * ((1.0F + tension) * time + tension);
	}
}
