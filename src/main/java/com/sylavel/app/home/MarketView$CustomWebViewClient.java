package com.sylavel.app.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sylavel.app.dialog.ConfirmDialog;

public class MarketView$CustomWebViewClient extends WebViewClient {
	final MarketView marketView;

	public MarketView$CustomWebViewClient(MarketView view) {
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
		else if (url.startsWith("https://market.android.com")) {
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
