/*
 * Stand-in for com.google.ads.g, the ad view of the legacy AdMob SDK (ProGuard-renamed; no
 * registry serves the jar). Plain: an empty view that shows no ad.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class g extends View {
	public g(Activity activity, f adSize, String adUnitId) {
		super(activity);
	}

	/** Sets the ad listener. */
	public void a(b listener) {
	}

	/** Loads an ad for the request. */
	public void a(c request) {
	}

	public void destroyAd() {
	}
}
