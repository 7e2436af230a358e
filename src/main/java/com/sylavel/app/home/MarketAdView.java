/*
 * AdView that keeps its MarketActivity and, being also an as, passes itself to a(...) in the
 * constructor.
 */
package com.sylavel.app.home;

import android.content.Context;

import com.cauly.android.ad.AdView;

final class MarketAdView extends AdView implements com.cauly.android.ad.as {
	final MarketActivity activity;
	
	public MarketAdView(MarketActivity a, Context context) {
		super(context);
		this.activity = a;
		this.a(this);
	}
}
