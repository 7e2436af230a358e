/*
 * A web view that shows the market site and bridges its pages to the app. The constructor enables
 * JavaScript, disables caching and zoom, tags the user agent, and installs the page client, chrome
 * client, download listener and a script interface. The page client records each page's URL and
 * last path segment, which back handling and touch filtering read, and shows the activity's status
 * bar while a page loads. setActivity must run before pages load, since the clients and the
 * interface reach the activity through it. destroy clears webViewAlive, so bridge methods that
 * check it return early.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sylavel.app.dialog.ConfirmDialog;
import com.sylavel.app.home.contentinit.ContentResourceCache;
import com.sylavel.app.shake.ContentActivity;

import java.util.Iterator;

public class MarketView extends WebView {
	private final boolean testMode = false;
	/**
	 * Name under which page scripts see the interface object.
	 */
	private final String jsInterfaceName = "VIKINI_WEBVIEW";

    MarketActivity activity;
    MarketChromeClient chromeClient;
    
    String currentUrl;
    String pageName;
    
	Context context;
    
	/**
	 * Cleared in destroy; bridge methods check it before touching the activity.
	 */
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
		// Appends ";shakeMarketView;shakeVer:" and the app's version name to the default user
		// agent.
		webSettings.setUserAgentString((new StringBuffer(webSettings.getUserAgentString())).append(";shakeMarketView;shakeVer:"+getResources().getString(R.string.application_versionName)).toString());
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);

		addJavascriptInterface(new CustomWebViewInterface(MarketView.this,this.getContext()), jsInterfaceName);

		chromeClient = new MarketChromeClient(this);
		setWebViewClient(new CustomWebViewClient(this));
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

		// On the page whose last segment is "preview", move events are refused while down and up
		// still reach the web view, so the page cannot be dragged.
		if ((pageName != null) && pageName.equals("preview")) {
			switch ( action ) {
			case MotionEvent.ACTION_MOVE :
				return false;
			}
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Addresses ending in "/", "mainList.do", "mainList.do#" or "share" count as a top page and
	 * close the activity. Elsewhere the view goes back one page if it can; with no URL or no
	 * history it also finishes. For example, a URL ending in detail.do with history goes back, and
	 * one ending in mainList.do finishes.
	 */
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

	public static class CustomWebViewClient extends WebViewClient {
		final MarketView marketView;

		public CustomWebViewClient(MarketView view) {
			super();
			marketView = view;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("mailto:")) {
				MailTo.parse(url);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.addCategory(Intent.CATEGORY_BROWSABLE);
				i.setData(Uri.parse(url));
				marketView.activity.startActivity(i);
			}
			// Only pages of the site shown stay in this view, which carries the page bridge; any
			// other address opens in the browser.
			else if (url.startsWith("https://market.android.com") || (view.getUrl() == null)
					|| !String.valueOf(Uri.parse(url).getAuthority()).equals(Uri.parse(view.getUrl()).getAuthority())) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.addCategory(Intent.CATEGORY_BROWSABLE);
				i.setData(Uri.parse(url));
				marketView.activity.startActivity(i);
			}
			else {
				view.loadUrl(url);
			}

			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			marketView.activity.statusLayout.setVisibility(View.VISIBLE);

			int index = url.lastIndexOf("/");
			String pageName = url.substring(index + 1, url.length());

			marketView.pageName = pageName;
			marketView.currentUrl = url;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Hides the status bar shown in onPageStarted.
			marketView.activity.statusLayout.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if ((marketView.activity != null) && (!marketView.activity.isFinishing())) {
				final ConfirmDialog confirmDialog = new ConfirmDialog(marketView.activity);
				confirmDialog.setMessageText(String.valueOf(description) + "(" + String.valueOf(errorCode) + ")");
				confirmDialog.setCancelable(false);
				confirmDialog.setConfirmButton(new LoadErrorDismissListener(this, confirmDialog));
				confirmDialog.show();
			}

			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	/**
	 * Methods here are called from page scripts; those that touch the view post their work to it.
	 */
	public static class CustomWebViewInterface {
		final MarketView marketView;

		private Context context = null;

		public CustomWebViewInterface(MarketView view, Context context) {
			this.marketView = view;
			this.context = null;
			this.context = context;
		}

		private boolean isExistWebView() {
			// 활동 중일 때만 접근 가능
			return marketView.webViewAlive;
		}

		/**
		 * True when the item is cached and its default flag is not 2; false for an unknown mid or
		 * a destroyed view.
		 */
		public boolean checkDownload(String mid) {
			if(! isExistWebView()) return false;

			MLauncherApplication appContext = (MLauncherApplication) marketView.activity.getApplication();
			IconProvider contentManager = appContext.getCacheManager();
			ContentResourceCache item = contentManager.findItem(mid);

			if(item!=null){
				return item.getIsDefault() != 2;
			}

			return false;
		}

		/**
		 * Starts whatever app handles ACTION_VIEW for the URL, from the view's context.
		 */
		public void openUrl(String url){
			if(! isExistWebView()) return;

			Intent branch = new Intent(Intent.ACTION_VIEW);
			branch.setData(Uri.parse(url));
			context.startActivity(branch);
		}

		/**
		 * Offers the URL as plain text through a share chooser titled with shake_share.
		 */
		public void sharedUrl(String url){
			if(! isExistWebView()) return;

			Intent intent = new Intent("android.intent.action.SEND");
			intent.putExtra("android.intent.extra.TEXT", url);
			intent.setType("text/plain");

			String title = marketView.context.getString(R.string.shake_share).toString();
			this.context.startActivity(Intent.createChooser(intent, title));
		}

		/**
		 * The reorder flag brings an existing content screen to the front instead of stacking a
		 * new one; the "open" extra tells it to open the upload flow.
		 */
		public void openUccUpload(){
			if(! isExistWebView()) return;

			Intent branch = new Intent(marketView.activity, ContentActivity.class);
			branch.putExtra("open", "openUccUpload");
			branch.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(branch);
		}

		/**
		 * Deletes the first cached theme from getTypeTwoThemes whose config root path equals mid,
		 * then stops.
		 */
		public void removeUccUpload(String mid) {
			if(! isExistWebView()) return;

			MLauncherApplication appContext = (MLauncherApplication) marketView.activity.getApplication();
			IconProvider contentManager = appContext.getCacheManager();
			Iterator<ContentResourceCache> iter = contentManager.getTypeTwoThemes().iterator();

			while (iter.hasNext()) {
				ContentResourceCache item = iter.next();
				String pid = item.getConfig().getRootPath();

				if ((pid != null) && (pid.equals(mid))) {
					contentManager.deleteContent(item);

					break;
				}
			}
		}

		public void back(int step) {
			// Bridge calls come on their own thread; the web view is used on the UI thread only.
			marketView.post(new Runnable() {
				// Goes back one page, or hands off to handleBack when there is no history.
				public void run() {
					if (marketView.canGoBack()) {
						marketView.goBack();
					} else {
						// 뒤로가 없을 때만 앱 종료시킨다
						marketView.handleBack();
					}
				}
			});
		}

		public void getPhoneNumber(){
			if(! isExistWebView()) return;

			// Reads the line number and passes it to the page by running
			// sendToActionScript('PhoneNumber', number) on the UI thread.
			TelephonyManager tMgr =
				(TelephonyManager) marketView.activity.getSystemService(Context.TELEPHONY_SERVICE);

			final String phoneNumber = tMgr.getLine1Number();

			marketView.post(new Runnable() {
				public void run() {
					marketView.loadUrl("javascript:sendToActionScript('PhoneNumber', '" + phoneNumber + "')");
				}
			});
		}
	}
}
