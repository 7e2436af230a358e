/*
 * Cancel button handler for a page's confirm dialog: it closes the dialog and cancels the
 * JavaScript result, so the page's confirm call returns false.
 */
package com.sylavel.app.home;

import android.view.View;
import android.webkit.JsResult;

final class JsConfirmCancelListener implements View.OnClickListener {
	private final JsResult result;
	final MarketChromeClient chromeClient;

	JsConfirmCancelListener(MarketChromeClient chromeclient, JsResult jsresult) {
		chromeClient = chromeclient;
		result = jsresult;
	}

	public final void onClick(View view) {
		chromeClient.confirmDialog.dismiss();
		result.cancel();
	}
}
