/*
 * Button listener that confirms a pending JavaScript alert result, which releases the page, and
 * then dismisses the dialog held by the given UploadChromeClient.
 */
package com.sylavel.app.skinupload;

import android.view.View;
import android.webkit.JsResult;

final class ConfirmClickListener implements View.OnClickListener {
	final UploadChromeClient chromeClient;
	private final JsResult jsResult;
	
	ConfirmClickListener(final UploadChromeClient _client, final JsResult _result){
		super();
		chromeClient = _client;
		jsResult = _result;
	}
	
	@Override
	public final void onClick(final View v) {
		jsResult.confirm();
		chromeClient.dialog.dismiss();
	}
}
