package com.sylavel.app.home;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class MarketView extends WebView {
	private final boolean testMode = false;
	private final String jsInterfaceName = "VIKINI_WEBVIEW";

    MarketActivity activity;
    MarketChromeClient chromeClient;
    
    String currentUrl;
    String pageName;
    
	Context context;
    
	boolean webViewAlive = true;

	public MarketView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		WebSettings webSettings = getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setUserAgentString((new StringBuffer(webSettings.getUserAgentString())).append(";shakeMarketView;shakeVer:"+getResources().getString(R.string.application_versionName)).toString());
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);

		addJavascriptInterface(new MarketView$CustomWebViewInterface(MarketView.this,this.getContext()), jsInterfaceName);

		chromeClient = new MarketChromeClient(this);
		setWebViewClient(new MarketView$CustomWebViewClient(this));
		setWebChromeClient(chromeClient);
		DownloadStartListener downloadStartListener = new DownloadStartListener(MarketView.this);
		setDownloadListener(downloadStartListener);
	}

	public final void setActivity(final MarketActivity activity) {
		this.activity = activity;
	}

	@Override
	public void destroy() {
		setWebViewClient(null);
		setWebChromeClient(null);
		webViewAlive = false;
		super.destroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.isLongPress())) {
			return true;
		}

		if ( ! isFocused()) {
			requestFocus();

			Log.i("MarketView", "onKeyDown() - requestFocus !!!");
		}

		boolean result = super.onKeyDown(keyCode, event);

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((activity.menu != null) && (activity.menu.isShowing())) {
				activity.menu.dismiss();
			}
			else {
				handleBack();
			}

			result = true;
		}

		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

		if ((pageName != null) && pageName.equals("preview")) {
			switch ( action ) {
			case MotionEvent.ACTION_MOVE :
				return false;
			}
		}

		return super.onTouchEvent(event);
	}

	final void handleBack() {
		if (currentUrl != null) {
			if (
				currentUrl.endsWith("/") ||
				currentUrl.endsWith("mainList.do") ||
				currentUrl.endsWith("mainList.do#") ||
				currentUrl.endsWith("share")) {
				activity.finish();

				return;
			}
			else if (canGoBack()) {
				goBack();
				return;
			}
		}

		activity.finish();
	}

	public final void finishActivity()
	{
		activity.finish();
	}

}
