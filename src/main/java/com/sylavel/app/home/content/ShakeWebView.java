/*
 * A web view for local content pages, with a JavaScript bridge registered under the name
 * VIKINI_WEBVIEW. The page calls bridge methods; most answers go back by loading javascript: URLs
 * that call sendToActionScript, posted to the main thread, while getters such as getSensorValue
 * and the feed accessors return their values directly. configureSettings must run before a page
 * loads, and launcherApp must be set before bridge calls or releaseWebView use it. The bridge
 * reads the content folder and page parameters set by the host to build file paths and answers,
 * and its consent checks read shared preferences and the network state.
 */
package com.sylavel.app.home.content;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sylavel.app.home.MLauncher;
import com.sylavel.app.home.MLauncherApplication;
import com.sylavel.app.home.MarketActivity;
import com.sylavel.app.home.R;
import com.sylavel.app.home.util.NetworkUtil;
import com.sylavel.app.home.util.ShakeStorage;
import com.sylavel.app.server.HttpServer;

import java.io.File;
import java.util.ArrayList;

public final class ShakeWebView extends WebView {
	/**
	 * Folder name appended to the download directory when openVideo and playAudio build file
	 * paths.
	 */
	String contentFolder;
	/**
	 * Returned unchanged to the page by getHtmlParam.
	 */
	String htmlParam;
	
	MLauncherApplication launcherApp;
	
	/**
	 * Set by initFaceBookHome; while it is null, refreshFacebook shows dialog 1003.
	 */
	com.sylavel.app.home.facebook.FacebookManager facebookHelper;

	//需要的时候才赋值，所以不一定是最新值。
	com.sylavel.app.home.facebook.FeedResponse facebookData;

	public ShakeWebView(Context context) {
		super(context);
		
		// Scroll bars are hidden and the background is transparent so whatever lies behind the
		// view shows through; the bridge is registered here, so every instance exposes it.
		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);
		this.setBackgroundColor(0);
		
		this.addJavascriptInterface(new ShakeWebViewInterface(this), "VIKINI_WEBVIEW");
        this.setWebChromeClient(new ShakeWebChromeClient(this));
	}

	/**
	 * Player created by the latest playAudio call; it is set back to null when that setup fails.
	 */
	MediaPlayer audioPlayer;

	
	
	/**
	 * Configure webview.
	 */
	public final void configureSettings() {
		getSettings().setJavaScriptEnabled(true);
		getSettings().setPluginState(WebSettings.PluginState.ON);
		
		getSettings().setNeedInitialFocus(false);
		
		getSettings().setDomStorageEnabled(true);
		getSettings().setDatabaseEnabled(true);

		getSettings().setSupportZoom(false);
        
		getSettings().setGeolocationEnabled(true);
		
		// The version name resource is appended to the default user agent as ;shake;shakeVer:
		// followed by the version name.
		StringBuffer newUserAgent = new StringBuffer(getSettings().getUserAgentString()).
					append(";shake;shakeVer:" + this.getResources().getString(R.string.application_versionName));
		getSettings().setUserAgentString(newUserAgent.toString());
	}
	
	public final void setLauncherApp(MLauncherApplication launcherApp) {
		this.launcherApp = launcherApp;
	}
	
	public final void setHtmlParam(String htmlParam) {
		this.htmlParam = htmlParam;
	}
	
	/**
	 *起来的时候如果没有登录facebook，需要登录
	 */
	public final void refreshFacebook(){
		// The feed loads only through a helper that is logged in; with no helper or no login, the
		// launcher shows dialog 1003.
		if(facebookHelper != null){
			if(facebookHelper.isLoggedIn())
				facebookHelper.loadFeed();
			else
				launcherApp.getLauncher().showDialog(1003);
		}
		else
			launcherApp.getLauncher().showDialog(1003);
	}
	
	public final void setContentFolder(String contentFolder) {
		this.contentFolder = contentFolder;
	}

	public final void releaseWebView() {
		// Stops the accelerometer that a page may have started through registerSensorListener.
		launcherApp.stopAccelerometer();
		
		this.destroyDrawingCache();

		try {
			// Errors from stopping are ignored so the blank page still loads.
			this.stopLoading();
		} catch (Exception e) {
		}

		// Loading about:blank drops the current page and its scripts.
		this.loadUrl("about:blank");
	}

	public static class ShakeWebViewInterface {
		final ShakeWebView webView;
		
		/**
		 * Bridge calls come on their own thread; the web view and the launcher are used on the UI
		 * thread only, also while the view is out of a window.
		 */
		final Handler uiHandler = new Handler(Looper.getMainLooper());
		
		public ShakeWebViewInterface(ShakeWebView webView) {
			this.webView = webView;
		}

		/**
		 * WebView methods must run on the main thread, so answers to the page are posted there.
		 */
		private void loadOnUiThread(final String url) {
			uiHandler.post(new Runnable() {
				public void run() {
					webView.loadUrl(url);
				}
			});
		}
		
			
		/**
		 * Sets the music stream to the given index; FLAG_PLAY_SOUND plays the volume feedback
		 * sound.
		 */
		public void setVolume(String level) {
			AudioManager audioManager = (AudioManager)webView.getContext().getSystemService(Context.AUDIO_SERVICE);
			int volume;
			try {
				volume = Integer.parseInt(level);
			} catch (NumberFormatException e) {
				// a level that is no whole number sets the maximum
				volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			}
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 
										volume, 
										AudioManager.FLAG_PLAY_SOUND);
		}
		
		public void clearWebCache() {
			uiHandler.post(new Runnable() {
				public void run() {
					webView.clearCache(true);
				}
			});
		}
		
		/**
		 * 获得同意的key和value
		 * @param needTypes eg:"3,1"
		 */
		private boolean getContentConsentForFaceBook(String needTypes) {
			//返回值
			boolean result = false;
			
			//需要的权限
			String[] needAuthType = null;
			String[] needAuthPrefs = null;
			
			//是否所有的权限都获得了
			boolean allAuthAllow = true;
			
			// needTypes is a comma-separated list of consent codes: 1, 2 and 3 map to the 3G,
			// location and user information preferences, and each preference must be true. For
			// "3,1", the user information and 3G preferences are checked. The result is true only
			// when every preference is set and the network type is not 0; null input gives false.
			if(needTypes != null){
				//取得权限相关
				SharedPreferences prefs = 
					PreferenceManager.getDefaultSharedPreferences(webView.launcherApp);
				
				//需要的权限种类
				needAuthType = needTypes.split("\\,");
				needAuthPrefs = new String[needAuthType.length];
				boolean[] authFlag = new boolean[needAuthType.length];
				
				for(int i = 0; i < needAuthType.length; i++){
					if(needAuthType[i].equals("1"))
						needAuthPrefs[i] = "3g_checkbox_preference";
					else if(needAuthType[i].equals("2"))
						needAuthPrefs[i] = "content_location_preference";
					else if(needAuthType[i].equals("3"))
						needAuthPrefs[i] = "content_user_information_preference";
					
					authFlag[i] = prefs.getBoolean(needAuthPrefs[i], false);
				}
				
				//权限验证
				for(int i = 0; i < authFlag.length; i++){
					allAuthAllow = allAuthAllow && authFlag[i];
				}
				
				//网络验证
				boolean needNetWork = 	NetworkUtil.getNetworkType(
							webView.launcherApp) != 0;
				
				// On failure the page gets FaceBookHome unavailable2, and missing consents open a
				// dialog whose extras list the unmet codes and preference keys in input order.
				if(!(allAuthAllow && needNetWork)) {
					loadOnUiThread("javascript:sendToActionScript('FaceBookHome', 'unavailable2')");
					
					//未允许全部权限
					if(!allAuthAllow){
						//显示对话框
						Bundle extras = new Bundle();
						ArrayList<String> needAuthTypeList = new ArrayList<String>();
						ArrayList<String> needAuthPrefsList = new ArrayList<String>();
						for (int i = 0; i < authFlag.length; i++) {
							if (!authFlag[i]) {
								needAuthTypeList.add(needAuthType[i]);
								needAuthPrefsList.add(needAuthPrefs[i]);
							}
						}
						extras.putStringArrayList("needType", needAuthTypeList);
						extras.putStringArrayList("needPref", needAuthPrefsList);
						
						// The dialog is posted to the view's handler because this method runs on
						// the bridge thread.
						webView.getHandler().post(
								new ShowPortraitDialog1004Task(this, extras));
					}
					
					if(!needNetWork){
						loadOnUiThread("javascript:sendToActionScript('FaceBookHome', 'unavailable2')");
					}
				}
				else{
					result = true;
				}
			}
			
			return result;
		}
		
		/**
		 * Runs the same checks as getContentConsentForFaceBook, but tells the page
		 * ContentConsentResult success or fail instead of returning a value.
		 */
		public void getContentConsent(String $needAuthType) {
			if ($needAuthType != null) {
				// 包含要求的权限
				String[] needAuthType = null;
				String[] needAuthPrefs = null;

				// 权限标示
				boolean allAuthAllow = true;
				boolean networkAllow = false;
				
				// 取得权限相关
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(webView.launcherApp);
				needAuthType = $needAuthType.split("\\,");
				needAuthPrefs = new String[needAuthType.length];
				boolean[] authFlag = new boolean[needAuthType.length];
				for (int i = 0; i < needAuthType.length; i++) {
					if (needAuthType[i].equals("1"))
						needAuthPrefs[i] = "3g_checkbox_preference";
					else if (needAuthType[i].equals("2"))
						needAuthPrefs[i] = "content_location_preference";
					else if (needAuthType[i].equals("3"))
						needAuthPrefs[i] = "content_user_information_preference";
					authFlag[i] = prefs.getBoolean(needAuthPrefs[i], false);
				}

				// 验证
				for (int i = 0; i < authFlag.length; i++) {
					allAuthAllow = allAuthAllow && authFlag[i];
				}
				
				//验证网络
				networkAllow = NetworkUtil.getNetworkType(webView.launcherApp) != 0;
				
				// 执行
				if (allAuthAllow && networkAllow) {
					loadOnUiThread("javascript:sendToActionScript('ContentConsentResult', 'success')");
				} else {
					// 失败
					loadOnUiThread("javascript:sendToActionScript('ContentConsentResult', 'fail')");
					
					
					
					// 未允许全部权限
					if (!allAuthAllow) {
						// 显示对话框
						Bundle extras = new Bundle();
						ArrayList<String> needAuthTypeList = new ArrayList<String>();
						ArrayList<String> needAuthPrefsList = new ArrayList<String>();
						for (int i = 0; i < authFlag.length; i++) {
							if (!authFlag[i]) {
								needAuthTypeList.add(needAuthType[i]);
								needAuthPrefsList.add(needAuthPrefs[i]);
							}
						}
						extras.putStringArrayList("needType", needAuthTypeList);
						extras.putStringArrayList("needPref", needAuthPrefsList);
						
						// Missing consents take precedence: their dialog is shown, and the network
						// dialog appears only when every consent is granted but there is no
						// network.
						webView.getHandler().post(
								new ShowDialog1000Task(this, extras));
					}
					
					// 未连接网络
					else if(! networkAllow){
						webView.getHandler().post(new ShowDialog1002Task(this));
					}
				}
			}
		}
		
		public String getSensorValue() {
			
			float[] gridSizes = webView.launcherApp.gridSizes;
			// Joins the three grid sizes with bars; for example, 1.0, 2.5 and 0.0 give
			// 1.0|2.5|0.0.
			String value = Float.toString(gridSizes[0])+"|"+
						   Float.toString(gridSizes[1])+"|"+
						   Float.toString(gridSizes[2]);
			
			return value;
			
		}
		
		public void openAppMarket(String url){
			// Opens the URL with any browsable viewer; openMailClient builds the same intent.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			
			intent.addCategory(Intent.CATEGORY_BROWSABLE);

			intent.setData(Uri.parse(url));
			
			webView.getContext().startActivity(intent);

		}

		public void openMailClient(String url) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			
			intent.addCategory(Intent.CATEGORY_BROWSABLE);

			intent.setData(Uri.parse(url));
			
			webView.getContext().startActivity(intent);
		}
		
		public void openMarket(String url) {
			Uri uri = Uri.parse(url);
			// Only absolute URIs, those with a scheme, are passed to MarketActivity in the url
			// extra; relative ones are ignored.
			if (uri.isAbsolute()) {
				Intent intent = new Intent(webView.getContext(), MarketActivity.class);
				intent.putExtra("url", uri.toString());
				webView.getContext().startActivity(intent);
			}
		}

		public void openUrl(String url) {
			Uri uri = Uri.parse(url);
			// As in openMarket, only absolute URIs are opened, here with a plain view intent.
			if (uri.isAbsolute()) {
				Intent launchIntent = new Intent(Intent.ACTION_VIEW);
				launchIntent.setData(Uri.parse(url));
				webView.getContext().startActivity(launchIntent);
			}
		}

		/**
		 * Only pages of the in-app content server open in this view, which carries the bridge;
		 * any other address goes to openUrl.
		 */
		public void openUrlSelf(String url) {
			if (("127.0.0.1:" + HttpServer.port).equals(Uri.parse(url).getAuthority())) {
				loadOnUiThread(url);
			} else {
				openUrl(url);
			}
		}

		public void openVideo(String filePath) {
			String filePathSub = "/contents/bg/mov/landscape";
			String movField = ".shake2";
			// The path is fixed under the content folder: the download directory, then the folder,
			// then /contents/bg/mov/landscape.shake2.
			String videofileName = ShakeStorage.getDownloadDirectory() + webView.contentFolder + filePathSub + movField;

			File videoFilePath = new File(videofileName);
			if (videoFilePath.isFile()) {
				videofileName = ShakeStorage.getDownloadDirectory()+ webView.contentFolder + filePathSub + movField;
				Intent intent = new Intent(webView.getContext(), ShakeVideoActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is required when the starting context is not an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("videofilename", videofileName);
				webView.getContext().startActivity(intent);
			}
		}
		
		public void getBatteryInfo() {
			// Reports the application's mode field as the battery status.
			loadOnUiThread("javascript:sendToActionScript('BatteryStatus', '" +webView. launcherApp.mode + "')");
		}
			
		public void getPhoneNumber() {
	        TelephonyManager tm = (TelephonyManager) webView.getContext().getSystemService(Context.TELEPHONY_SERVICE);

	        // The number goes to the page only with the user's consent to share user information.
	        String phoneNumber = PreferenceManager.getDefaultSharedPreferences(webView.launcherApp)
	                .getBoolean("content_user_information_preference", false) ? tm.getLine1Number() : null;
	        // Without consent, string concatenation sends the text null, as in
	        // sendToActionScript('PhoneNumber', 'null').
	        loadOnUiThread("javascript:sendToActionScript('PhoneNumber', '" +phoneNumber + "')");
		}
		
		/**
		 * 初始化facebook主页
		 */
		public void initFaceBookHome(){
			// Consent code 1 and a network connection are required. When logged in, the feed
			// loads; otherwise the page gets FaceBookHome unavailable and the launcher shows
			// dialog 1003 on the main thread.
			MLauncher launcher = webView.launcherApp.getLauncher();
			webView.facebookHelper = launcher.getFacebookManager();
			Log.v("FaceBook_Test", "initFaceBookHome : " + webView.facebookHelper.isLoggedIn() );

			if(getContentConsentForFaceBook("1")){
				if(webView.facebookHelper.isLoggedIn()){
					webView.facebookHelper.loadFeed();
				}
				else{
					loadOnUiThread("javascript:sendToActionScript('FaceBookHome', 'unavailable')");
					uiHandler.post(new Runnable() {
						public void run() {
							webView.launcherApp.getLauncher().showDialog(1003);
						}
					});
				}
			}
			
		}
		
		public int getFBComments(int index){
			// Each feed accessor returns 0 or an empty string when no feed is held or the index is
			// not below the post count, for example index 5 with 5 posts.
			return (webView.facebookData != null && webView.facebookData.posts.size() > index ) ? webView.facebookData.posts.get(index).comments.size() : 0;
		}
		
		public int getFBLikes(int index){
			return (webView.facebookData != null && webView.facebookData.posts.size() > index ) ? webView.facebookData.posts.get(index).likes.size() : 0;
		}
		
		public String getFBMessage(int index){
			return (webView.facebookData != null && webView.facebookData.posts.size() > index ) ? webView.facebookData.posts.get(index).message : "";
		}
		
		public String getFBPicture(int index){
			return (webView.facebookData != null && webView.facebookData.posts.size() > index ) ? webView.facebookData.posts.get(index).picture : "";
		}
		
		public String getFBUpdateTime(int index){
			return (webView.facebookData != null && webView.facebookData.posts.size() > index ) ? webView.facebookData.posts.get(index).updatedTime : "";
		}
		
		public String getFBUserName(int index){
			// Only this accessor refreshes the held feed from the helper's latest one, so a page
			// must call it before the other accessors to read current data.
			com.sylavel.app.home.facebook.FeedResponse latestFeed = com.sylavel.app.home.facebook.FacebookHelper.getFeed();
			if (latestFeed != null) {
				webView.facebookData = latestFeed;
			}
			return (webView.facebookData != null && webView.facebookData.posts.size() > index ) ? webView.facebookData.posts.get(index).fromName : "";
		}
		
		public String getFBUserPicture(int index){
			return (webView.facebookData != null && webView.facebookData.posts.size() > index ) ? webView.facebookData.posts.get(index).profilePicture : "";
		}
		
		public void registerSensorListener(){
			// releaseWebView also stops the accelerometer.
			webView.launcherApp.startAccelerometer();
		}
		
		public void unregisterSensorListener(){
			webView.launcherApp.stopAccelerometer();
		}
		
		public void getHtmlParam(){
			loadOnUiThread("javascript:sendToActionScript('htmlParam', '" + webView.htmlParam + "')");
		}
		
		/**
		 * 报错用接口
		 */
		public void contentErrorShowDialog(String errorType){
			// E001 and E002 each post their own dialog task; any other code is ignored.
			if(errorType.equals("E001"))
				webView.getHandler().post(new ShowDialog1001Task(this));
			else if(errorType.equals("E002"))
				webView.getHandler().post(new ShowDialog1002AltTask(this));
		}
		
		public void playAudio(String filePath){
			// The file is looked up at the download directory, then the content folder, then
			// /contents/bg/ and the given relative path; for example, sound/a.mp3 resolves under
			// /contents/bg/sound/a.mp3.
			String filePathSub = "/contents/bg/" + filePath;

			String audiofileName = ShakeStorage.getDownloadDirectory() + webView.contentFolder + filePathSub;

			File audioFilePath = new File(audiofileName);
			
			// Nothing happens when the file is missing.
			if(audioFilePath.isFile()){
				webView.audioPlayer = new MediaPlayer();
				
				try{
					webView.audioPlayer.setDataSource(audiofileName);
					
					webView.audioPlayer.prepareAsync();
					
					webView.audioPlayer.setOnPreparedListener(new VideoPreparedListener(this));
					webView.audioPlayer.setOnCompletionListener(new VideoCompletionListener(this));
				}
				catch(Exception e){
					// A failed setup releases the player and clears the field, so audioPlayer is
					// null after an error.
					webView.audioPlayer.release();
					webView.audioPlayer = null;
				}
			}
		}
	}
}
