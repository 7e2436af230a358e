/*
 * Chrome client for the market web view. It shows JavaScript alert and confirm requests as the
 * app's own dialogs, which the user cannot cancel, and passes page load progress to the activity's
 * status bar. Each request stores its JsResult in pendingResult and builds a new dialog. That
 * dialog's buttons, through the Js*Listener classes, dismiss it and answer the result.
 * dismissDialogs lets the owner close a dialog that is still showing and still answer the page.
 */
package com.sylavel.app.home;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.sylavel.app.dialog.ConfirmDialog;

public final class MarketChromeClient extends WebChromeClient {
	final MarketView view;
	
	/**
	 * Alert Dialog
	 */
	ConfirmDialog alertDialog;
	/**
	 * Confirm Dialog
	 */
	ConfirmDialog confirmDialog;
	
	/**
	 * JsResult
	 */
	private JsResult pendingResult;
	
	/**
	 * 생성자
	 * @param view		MarketView
	 */
	public MarketChromeClient(MarketView view) {
		this.view = view;
	}
	
	/**
	 * Alert, Confirm Dialog를 제거 한다.
	 */
	public void dismissDialogs() {
		// An alert still showing is confirmed and a confirm still showing is cancelled, as their
		// buttons would do. Both use pendingResult, which holds the result of the latest request.
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
			pendingResult.confirm();
		}
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
			pendingResult.cancel();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.webkit.WebChromeClient#onJsAlert(android.webkit.WebView, java.lang.String, java.lang.String, android.webkit.JsResult)
	 */
	@Override
	public final boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		// Returning true tells the WebView that this client handles the alert, so the WebView
		// shows no dialog of its own.
		pendingResult = result;
		alertDialog = new ConfirmDialog(this.view.activity);
		alertDialog.setTitleResource(R.string.market_noti_message);
		alertDialog.setMessageText(message);
		// The dialog cannot be cancelled, so the page is answered only through a button or
		// dismissDialogs.
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton(android.R.string.ok, new JsAlertOkListener(this, result));
		alertDialog.show();
		return true;
	}
	
	/* (non-Javadoc)
	 * @see android.webkit.WebChromeClient#onJsConfirm(android.webkit.WebView, java.lang.String, java.lang.String, android.webkit.JsResult)
	 */
	@Override
	public final boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		pendingResult = result;
		confirmDialog = new ConfirmDialog(this.view.activity); 
		confirmDialog.setTitleResource(R.string.market_noti_message);
		confirmDialog.setMessageText(message);
		confirmDialog.setCancelable(false);
		confirmDialog.setPositiveButton(android.R.string.ok, new JsConfirmOkListener(this, result));
		confirmDialog.setNegativeButton(android.R.string.cancel, new JsConfirmCancelListener(this, result));
		confirmDialog.show();
		return true;
	}
	
	/* (non-Javadoc)
	 * @see android.webkit.WebChromeClient#onProgressChanged(android.webkit.WebView, int)
	 */
	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		// The WebView reports progress from 0 to 100, and it is passed to the status bar as it
		// comes.
		this.view.activity.statusBar.setProgress(newProgress);
	}

}
