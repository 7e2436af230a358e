/*
 * Overshooting ease-out curve: with tension 1.3 it gives 0 at start, about 1.04 halfway and 1 at
 * the end; setTension divides 1.3 by a positive argument.
 */
package com.sylavel.app.home;

import android.view.animation.Interpolator;

final class ScrollInterpolator implements Interpolator {
	public final void setTension(int i) {
		if (i > 0)
			tension = 1.3F / i;
		else
			tension = 1.3F;
	}

	private float tension = 1.3F;

	public ScrollInterpolator() {
	}

	@Override
	public final float getInterpolation(float f) {
		float f1 = f - 1.0F;
		return (f1 * (tension + 1.0F) + tension) * (f1 * f1) + 1.0F;
	}
}
