/*
 * Runnable that shows the market_toast_download_success string in a long toast over the activity.
 * It must run on a thread with a Looper.
 */
package com.sylavel.app.home;

import android.widget.Toast;

final class DownloadSuccessToast implements Runnable {
    final MarketActivity activity;

	DownloadSuccessToast(MarketActivity a) {
        this.activity = a;
    }

	public final void run() {
		Toast toast = Toast.makeText(activity,
        		activity.getString(R.string.market_toast_download_success),
                Toast.LENGTH_LONG);
        toast.show();
	}
}
