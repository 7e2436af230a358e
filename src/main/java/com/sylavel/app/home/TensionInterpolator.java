/*
 * Overshoot easing: maps 0 to 0 and 1 to 1 and rises above 1 near the end; setTension(n) sets the
 * tension to 1.3/n and ignores n of zero or below.
 */
package com.sylavel.app.home;

import android.view.animation.Interpolator;

final class TensionInterpolator implements Interpolator {

    private float tension = 1.3f;

    public TensionInterpolator() {
    }

    public final void setTension(int tension) {
        this.tension = tension > 0 ? 1.3f / tension : 1.3f;
    }

    public final float getInterpolation(float paramFloat) {
        float t = paramFloat - 1.0F;
        return (t * (tension + 1.0F) + tension) * (t * t) + 1.0F;
    }
}
