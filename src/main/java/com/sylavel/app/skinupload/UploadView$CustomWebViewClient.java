package com.sylavel.app.skinupload;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sylavel.app.dialog.ConfirmDialog;

public class UploadView$CustomWebViewClient extends WebViewClient {

	final UploadView uploadView;

	public UploadView$CustomWebViewClient(UploadView uploadView) {
		this.uploadView = uploadView;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		Log.i("jdoe", "onReceivedError : " + failingUrl);

		if (uploadView.activity != null && !uploadView.activity.isFinishing()) {
			ConfirmDialog dialog = new ConfirmDialog(uploadView.activity);
			dialog.setMessageText(description + "(" + errorCode + ")");
			dialog.setConfirmButton(android.R.string.ok, new DismissClickListener(this, dialog));
			dialog.setCancelable(false);
			dialog.show();
		}

		super.onReceivedError(view, errorCode, description, failingUrl);
	}
}
