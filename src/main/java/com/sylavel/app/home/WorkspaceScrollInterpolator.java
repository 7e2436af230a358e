package com.sylavel.app.home;

import android.view.animation.Interpolator;

final class WorkspaceScrollInterpolator implements Interpolator {

	/**
	 * With zero tension the curve becomes t³ + 1, a plain ease-out with no overshoot, e.g. f=0.5
	 * gives 0.875.
	 */
	public final void resetTension() {
		tension = 0F;
	}

	public final void setTension(int i) {
		// Larger values lower the overshoot, e.g. 2 gives 0.65. Zero or negative values restore
		// 1.3.
		if (i > 0)
			tension = 1.3F / i;
		else
			tension = 1.3F;
	}

	private float tension = 1.3F;

	public WorkspaceScrollInterpolator() {
	}

	@Override
	public final float getInterpolation(float f) {
		float f1 = f - 1.0F;
		return (f1 * (tension + 1.0F) + tension) * (f1 * f1) + 1.0F;
	}
}
