package com.sylavel.app.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.sylavel.app.home.contentinit.ContentResourceCache;
import com.sylavel.app.shake.ContentActivity;

import java.util.Iterator;

public class MarketView$CustomWebViewInterface {
	final MarketView marketView;

	private Context context = null;

	public MarketView$CustomWebViewInterface(MarketView view, Context context) {
		this.marketView = view;
		this.context = null;
		this.context = context;
	}

	private boolean isExistWebView() {
		// 활동 중일 때만 접근 가능
		return marketView.webViewAlive;
	}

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

	public void openUrl(String url){
		if(! isExistWebView()) return;

		Intent branch = new Intent(Intent.ACTION_VIEW);
		branch.setData(Uri.parse(url));
		context.startActivity(branch);
	}

	public void sharedUrl(String url){
		if(! isExistWebView()) return;

		Intent intent = new Intent("android.intent.action.SEND");
		intent.putExtra("android.intent.extra.TEXT", url);
		intent.setType("text/plain");

		String title = marketView.context.getString(R.string.shake_share).toString();
		this.context.startActivity(Intent.createChooser(intent, title));
	}

	public void openUccUpload(){
		if(! isExistWebView()) return;

		Intent branch = new Intent(marketView.activity, ContentActivity.class);
		branch.putExtra("open", "openUccUpload");
		branch.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(branch);
	}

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
		if (marketView.canGoBack()) {
			marketView.goBack();
		} else {
			// 뒤로가 없을 때만 앱 종료시킨다
			marketView.handleBack();
		}
	}

	public void getPhoneNumber(){
		if(! isExistWebView()) return;

		TelephonyManager tMgr =
			(TelephonyManager) marketView.activity.getSystemService(Context.TELEPHONY_SERVICE);

		String phoneNumber = tMgr.getLine1Number();

		marketView.loadUrl("javascript:sendToActionScript('PhoneNumber', '" + phoneNumber + "')");
	}
}
