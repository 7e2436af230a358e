/*
 * Keeps its MarketActivity. The constructor passes itself and then a new c instance to the
 * superclass's a methods.
 */
package com.sylavel.app.home;

import android.app.Activity;

import com.google.ads.b;
import com.google.ads.c;

final class MarketInterstitialAd extends com.google.ads.g implements b {

	final MarketActivity activity;

	public MarketInterstitialAd(MarketActivity a, Activity activityObj,
			com.google.ads.f adSize, String forwardKey) {
		super(activityObj, adSize, forwardKey);
		this.activity = a;
		this.a(this);
		this.a(new c());
	}
}
