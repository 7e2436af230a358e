package com.sylavel.app.home.content;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sylavel.app.dialog.ConfirmDialog;
import com.sylavel.app.home.MLauncherApplication;
import com.sylavel.app.home.R;
import com.sylavel.app.home.util.PackageVersion;
import com.sylavel.app.home.util.ShakeStorage;

import java.util.ArrayList;

/**
 * Fullscreen activity for the landscape page of the current content, shown while the device is
 * turned. Its page comes from the in-app HttpServer, and it hosts the page's dialogs itself.
 */
public class LandscapeModeActivity extends Activity {
	private MLauncherApplication launcherApp;
	private ContentPageLoader contentManager;
	private FrameLayout rootLayout;
	private ImageView backgroundView;
	private ConsentDialogState consentState;
	private final BroadcastReceiver sdcardReceiver = new LandscapeSdcardReceiver(this);
	final Handler handler = new Handler();
	PageSpec content;
	ShakeWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		launcherApp = (MLauncherApplication) getApplication();
		launcherApp.onActivityAttached(this);
		contentManager = ContentPageLoader.getInstance(launcherApp);

		setContentView(R.layout.content_landscape_layout);
		rootLayout = (FrameLayout) findViewById(R.id.landscapeRootView);
		backgroundView = (ImageView) findViewById(R.id.landscapeBgView);

		IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		mediaFilter.addDataScheme("file");
		registerReceiver(sdcardReceiver, mediaFilter);

		handler.post(new LandscapeReloadTask(this));
	}

	@Override
	protected void onDestroy() {
		clearContent();
		unregisterReceiver(sdcardReceiver);
		super.onDestroy();
	}

	public final void resetContent() {
		clearContent();
	}

	public final void onScreenStateChanged(boolean locked) {
		if (!locked) {
			handler.post(new LandscapeRefreshTask(this));
		}
	}

	public final void onWallpaperChanged() {
		handler.post(new LandscapeRefreshTask(this));
	}

	final void refresh() {
		clearContent();
		applyContent();
	}

	final void applyContent() {
		loadContent();
		showContent();
	}

	final void loadContent() {
		content = contentManager.buildPageSpec(1);
	}

	/**
	 * Shows the still image of the content, then its landscape page. A page that needs Flash is not
	 * loaded without the Flash player.
	 */
	final void showContent() {
		backgroundView.setImageBitmap(content.bitmap);
		if (content.state != 1 || content.path == null || webView != null) {
			return;
		}
		if (ShakeStorage.hasMovieFiles(content.url) && PackageVersion.getVersionName("com.adobe.flashplayer", this) == null) {
			showDialog(11);
			return;
		}
		webView = launcherApp.getWebView(1);
		webView.configureSettings();
		webView.setHtmlParam(content.params);
		webView.setContentFolder(content.url);
		rootLayout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		handler.post(new LandscapeLoadUrlTask(this));
	}

	final void clearContent() {
		if (webView != null) {
			rootLayout.removeView(webView);
			webView.releaseWebView();
			webView = null;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ConfirmDialog dialog = new ConfirmDialog(this);
		switch (id) {
		case 1000:
			consentState = new ConsentDialogState(webView);
			dialog.setOnCancelListener(new ConsentCancelListener(consentState));
			dialog.setOnDismissListener(new ConsentDismissListener(consentState));
			dialog.setPositiveButton(R.string.agree, new ConsentAcceptListener(consentState, PreferenceManager.getDefaultSharedPreferences(this), dialog));
			dialog.setNegativeButton(R.string.disagree, new ConsentRejectListener(consentState, dialog));
			return dialog;
		case 1001:
			dialog.setMessage(R.string.content_error_message_e001);
			dialog.setConfirmButton(new LandscapeDialogDismissListenerA(this, dialog));
			return dialog;
		case 1002:
			dialog.setMessage(R.string.content_error_message_e002);
			dialog.setConfirmButton(new LandscapeDialogDismissListenerB(this, dialog));
			return dialog;
		case 11:
			dialog.setMessage(R.string.dialog_flash_not_support);
			dialog.setConfirmButton(new LandscapeDialogDismissListenerC(this, dialog));
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * The consent message lists the texts of the "needType" codes; Accept stores the "needPref" keys.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		if (id == 1000 && args != null) {
			ArrayList<String> types = args.getStringArrayList("needType");
			consentState.consentKeys = args.getStringArrayList("needPref");
			String message = "";
			for (int i = 0; i < types.size(); i++) {
				String type = types.get(i);
				message += (i != 0 ? "<br><br>" : "") + getString(type.equals("1") ? R.string.content_popup_message_network
						: type.equals("2") ? R.string.content_popup_message_location : R.string.content_popup_message_user_information);
			}
			((ConfirmDialog) dialog).setMessage(message);
		}
		super.onPrepareDialog(id, dialog, args);
	}
}
