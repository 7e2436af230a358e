/*
 * Routes JavaScript alerts from the upload WebView to a non-cancelable ConfirmDialog whose OK
 * button confirms the alert, logs confirm requests before default handling, and mirrors page load
 * progress into the activity's status bar.
 */
package com.sylavel.app.skinupload;

import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.sylavel.app.dialog.ConfirmDialog;
import com.sylavel.app.home.R;

public final class UploadChromeClient extends WebChromeClient {
	final UploadView view;
	private JsResult jsResult;
	/**
	 * Replaced on each alert and dismissed by ConfirmClickListener.
	 */
	ConfirmDialog dialog;
	
	public UploadChromeClient(final UploadView _view) {
		super();
		view = _view;
	}

	@Override
	public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		Log.i("SkinUpload", "onJsAlert : " + url);
		jsResult = result;
		
		dialog = new ConfirmDialog(this.view.activity);
		dialog.setMessage(message);
		dialog.setTitleResource(R.string.market_noti_message);
		dialog.setPositiveButton(android.R.string.ok, new ConfirmClickListener(this, result));
		dialog.setCancelable(false);
		dialog.show();
        
		// Returning true tells WebView the alert is handled here, so the page waits until the OK
		// button confirms it.
		return true;
	}
	
	@Override
	public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		Log.i("SkinUpload", "onJsConfirm : " + url);
		
		return super.onJsConfirm(view, url, message, result);
	}
	
	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		this.view.activity.statusBar.setProgress(newProgress);
	}
}
