/*
 * Reports which network is connected, and maps a connection flag and network type to a numeric
 * state.
 */
package com.sylavel.app.home.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil {

	// Returns 1 for Wi-Fi, 2 for mobile, 0 when neither is connected.
	public static int getNetworkType(Context ctx) {

		ConnectivityManager connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Wi-Fi is checked first, so with both Wi-Fi and mobile connected the result is 1.
		if (wifiInfo != null && wifiInfo.isConnected()) {
			return 1;
		} else {

			NetworkInfo mobileInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobileInfo != null && mobileInfo.isConnected()) {
				return 2;
			} else {
				return 0;
			}
		}
	}

	public static int mapNetworkState(boolean bConnected, int networkType) {
		// Example: (false, 2) gives 20 and (true, 2) gives 0. Type 0 gives 21 whatever bConnected
		// is, and type 1 or any other value gives 0.
		switch (networkType) {
		case 2:
			return bConnected ? 0 : 20;
		case 0:
			return 21;
		case 1:
			return 0;
		default:
			return 0;
		}
	}
}
