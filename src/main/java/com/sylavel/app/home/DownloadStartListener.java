/*
 * WebView download hook. Every download started in the MarketView is handed by URL to the
 * activity's startContentLoad, and the other arguments are ignored.
 */
package com.sylavel.app.home;

import android.webkit.DownloadListener;

final class DownloadStartListener implements DownloadListener {
	final MarketView view;

	DownloadStartListener(MarketView v) {
		this.view = v;
	}

	public final void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		//Call for content download.
		view.activity.startContentLoad(url);
	}
}
