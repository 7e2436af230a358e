/*
 * Stand-in for com.cauly.android.ad.al, the ad settings of the Cauly ad SDK (ProGuard-renamed).
 * Plain: the settings are accepted and dropped.
 */
package com.cauly.android.ad;

public class al {
	public static void a() {
	}

	public static void a(String appCode, String chargeType, String gender, String age, String gps,
			String effect, String dynamicReload, boolean allowCall) {
	}
}
