/*
 * WebView that shows the skin upload page and lets its JavaScript drive SkinUploadActivity. The
 * constructor enables JavaScript, turns off caching and installs a client that reports load errors
 * in a dialog, a chrome client, and the CustomWebViewInterface exposed to the page as
 * UPLOAD_INTERFACE. setActivity must be called before the page loads, because the back key and
 * every page callback dereference the activity field.
 */
package com.sylavel.app.skinupload;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sylavel.app.dialog.ConfirmDialog;

public class UploadView extends WebView {

	private final String interfaceName = "UPLOAD_INTERFACE";

	Context context;

	SkinUploadActivity activity;

	public UploadView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportMultipleWindows(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		setHorizontalScrollBarEnabled(false);

		setVerticalScrollBarEnabled(false);

		// An initial scale of 100 renders the page at 100 percent.
		setInitialScale(100);

		addJavascriptInterface(new CustomWebViewInterface(this),
				interfaceName);

		setWebViewClient(new CustomWebViewClient(this));
		setWebChromeClient(new UploadChromeClient(this));
	}

	public final void setActivity(SkinUploadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void destroy() {
		clearAnimation();
		clearCache(true);
		clearHistory();
		clearView();
		clearFormData();

		destroyDrawingCache();
		stopLoading();

		super.destroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		if (!isFocused()) {
			requestFocus();
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			// Back closes the activity instead of stepping back through the page history.
			activity.finish();

			handled = true;
			break;

		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}

		return handled;
	}

	public static class CustomWebViewClient extends WebViewClient {

		final UploadView uploadView;

		public CustomWebViewClient(UploadView uploadView) {
			this.uploadView = uploadView;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.i("jdoe", "onReceivedError : " + failingUrl);

			// Only shown while an activity is attached and not finishing; because it is not
			// cancelable, only its OK button dismisses it.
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

	public static class CustomWebViewInterface {

		final UploadView uploadView;

		public CustomWebViewInterface(UploadView uploadView) {
			this.uploadView = uploadView;
		}

		/**
		 * The backButton argument is ignored; any call finishes the activity without setting a
		 * result.
		 */
		public void back(int backButton) {
			uploadView.activity.finish();
		}

		/**
		 * Ends the activity with RESULT_CANCELED through cancelUpload.
		 */
		public void cancel(String mid) {
			uploadView.activity.cancelUpload(mid);
		}

		public void upload(String mid, String name, String title,
				String description, String extra) {
			uploadView.activity.uploadContents(mid, name, title, description, extra);
		}
	}
}
