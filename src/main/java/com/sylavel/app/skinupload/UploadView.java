package com.sylavel.app.skinupload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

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

		setInitialScale(100);

		addJavascriptInterface(new UploadView$CustomWebViewInterface(this),
				interfaceName);

		setWebViewClient(new UploadView$CustomWebViewClient(this));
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

			activity.finish();

			handled = true;
			break;

		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}

		return handled;
	}
}
