/*
 * OK button handler for a page's alert dialog: it closes the client's alert dialog, then confirms
 * the JavaScript result so the page's script can continue.
 */
package com.sylavel.app.home;

import android.view.View;
import android.webkit.JsResult;

final class JsAlertOkListener implements View.OnClickListener {
	private final JsResult result;
	final MarketChromeClient chromeClient;

	JsAlertOkListener(MarketChromeClient chromeclient, JsResult jsresult) {
		chromeClient = chromeclient;
		result = jsresult;
	}

	public final void onClick(View view) {
		chromeClient.alertDialog.dismiss();
		result.confirm();
	}
}
