/*
 * Stand-in for com.cauly.android.ad.AdView of the Cauly ad SDK (no registry serves its jar).
 * Plain: an empty view that shows no ad.
 */
package com.cauly.android.ad;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	/** Sets the ad listener. */
	public void a(as listener) {
	}
}
