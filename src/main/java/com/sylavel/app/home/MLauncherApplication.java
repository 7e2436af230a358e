/*
 * Holds process-wide launcher state: the icon cache, the model, the theme loader, the sensors and
 * the most recent instance of each attached activity. onCreate builds these in order, registers
 * the model for package broadcasts and starts shake detection. Activities announce themselves
 * through onActivityAttached, and the getters, the web views and onChangeRequested rely on those
 * references having been set. onChangeRequested responds to a setting change by refreshing the
 * launcher, then finishing any open content activities and clearing previews.
 */
package com.sylavel.app.home;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.sylavel.app.home.content.ContentPageLoader;
import com.sylavel.app.home.content.LandscapeModeActivity;
import com.sylavel.app.home.content.PortraitModeActivity;
import com.sylavel.app.home.content.ShakeWebView;
import com.sylavel.app.server.HttpServer;
import com.sylavel.app.shake.ContentActivity;
import com.sylavel.app.shake.ContentMakeActivity;

import java.util.List;

import dalvik.system.VMRuntime;

public class MLauncherApplication extends Application {

	/**
	 * Static so that getDensity can be read without an instance. It stays 0 until onCreate stores
	 * the display density.
	 */
	private static float density;
	public IconCache iconCache;
	public MLauncherModel model;
	private IconProvider cacheManager;
	private PortraitModeActivity portraitActivity;
	private ShakeWebView portraitWebView;
	private ShakeWebView landscapeWebView;
	private ContentActivity contentActivity;
	private ContentMakeActivity contentMakeActivity;
	private OrientationListener shakeDetector;
	public int mode = 0;
	private HttpServer backgroundThread;
	public ContentPageLoader themeManager;
	public boolean flag = false;

	/**
	 * Set by onActivityAttached. onChangeRequested uses it without a null check.
	 */
	MLauncher launcher;
	LandscapeModeActivity landscapeActivity;

	/**
	 * Registered in onCreate for the favorites URI and its descendants, and unregistered in
	 * onTerminate.
	 */
	private final ContentObserver changeObserver = new ProviderChangeObserver(
			this, new Handler());

	boolean shakeEnabled;

	public static float getDensity() {
		return density;
	}

	static void clearLandscapeActivity(MLauncherApplication application) {
		application.landscapeActivity = null;
	}

	static void clearShakeEnabled(MLauncherApplication application) {
		application.shakeEnabled = false;
	}

	public float[] gridSizes;

	public final MLauncherModel bindLauncherModel(final MLauncher launcher) {
		model.initialize(launcher);
		return model;
	}

	/**
	 * Codes: 0 theme, 1, 2 and 5 background, 3 icons, 4 dock, 7 screen mode. All apps is closed first
	 * whatever the code.
	 */
	public final void onChangeRequested(final int code) {
		launcher.hideAllApps(false);
		switch (code) {
		case 3:

			launcher.analytics.tagEvent("change_icon");

			launcher.refreshWorkspace();
			break;

		case 4:
			launcher.analytics.tagEvent("change_dock");

			launcher.resumeDockBar();
			break;

		case 1:
		case 2:
		case 5:
			launcher.analytics.tagEvent("change_bg");

			if (themeManager.isWallpaperMode()) {

				themeManager.setWallpaperMode(false);
				launcher.finishPortraitMode();

				// In wallpaper mode this returns early, so the content activities are not finished
				// and previews are not cleaned. The same applies to case 0.
				return;
			} else

				portraitActivity.updateBackgroundImage();
			break;

		case 0:
			launcher.analytics.tagEvent("change_theme");

			launcher.resumeDockBar();
			launcher.refreshWorkspace();
			if (themeManager.isWallpaperMode()) {

				themeManager.setWallpaperMode(false);
				launcher.finishPortraitMode();
				return;
			} else

				portraitActivity.updateBackgroundImage();
			break;

		case 7:

			launcher.finishPortraitMode();
			break;

		default:
			break;
		}

		// Any code that does not return early ends here, including 7 and unknown codes. Each of
		// the two activities is finished only if it is not already finishing, and its reference is
		// then dropped.
		if (contentMakeActivity != null && !contentMakeActivity.isFinishing()) {
			contentMakeActivity.finish();
			contentMakeActivity = null;
		}

		if (contentActivity != null && !contentActivity.isFinishing()) {
			contentActivity.finish();
			contentActivity = null;
		}

		cacheManager.cleanPreviews();
	}

	public final void onActivityAttached(final Activity activity) {
		if (activity instanceof MLauncher) {
			launcher = (MLauncher) activity;
		} else if (activity instanceof ContentActivity) {
			contentActivity = (ContentActivity) activity;
		} else if (activity instanceof PortraitModeActivity) {
			portraitActivity = (PortraitModeActivity) activity;
		} else if (activity instanceof LandscapeModeActivity) {
			landscapeActivity = (LandscapeModeActivity) activity;
		} else if (activity instanceof ContentMakeActivity) {
			contentMakeActivity = (ContentMakeActivity) activity;
		}
	}

	public final ShakeWebView getWebView(final int screenMode) {
		ShakeWebView webView;
		// Mode 0 selects portrait and any other value selects landscape. Each web view is created
		// once, from the activity attached at that moment, and is reused until destroyWebViews.
		if (screenMode == 0) {
			if (portraitWebView == null) {
				portraitWebView = new ShakeWebView(portraitActivity);
				portraitWebView.setLauncherApp(this);
			}

			webView = portraitWebView;
		} else {
			if (landscapeWebView == null) {
				landscapeWebView = new ShakeWebView(landscapeActivity);
				landscapeWebView.setLauncherApp(this);
			}
			webView = landscapeWebView;
		}
		return webView;
	}

	public final void startShakeDetection() {
		// The null check makes repeated calls harmless. shakeEnabled is set only when a new
		// detector is created. Stopping the detector does not reset shakeEnabled;
		// clearShakeEnabled does that.
		if (shakeDetector == null) {
			shakeEnabled = true;
			shakeDetector = new OrientationListener(this, this);
			shakeDetector.enable();
		}
	}

	public final void stopShakeDetection() {
		if (shakeDetector != null) {
			shakeDetector.disable();
			shakeDetector = null;
		}
	}

	private SensorManager sensorManager;
	private SensorValueListener accelerometerListener;

	public final void startAccelerometer() {
		// sensorManager is assigned in onCreate, so this must not run before onCreate has
		// finished.
		if (accelerometerListener == null) {
			accelerometerListener = new SensorValueListener(this, (byte) 0);
			sensorManager.registerListener(accelerometerListener, sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public final void stopAccelerometer() {
		if (accelerometerListener != null) {
			sensorManager.unregisterListener(accelerometerListener);
			accelerometerListener = null;
		}
	}

	public final IconCache getIconCache() {
		return iconCache;
	}

	/**
	 * App labels depend on the locale, so the model loads every item again.
	 */
	public final void onLocaleChanged() {
		model.reload(this, false);
	}

	public final MLauncherModel getModel() {
		return model;
	}

	public final IconProvider getCacheManager() {
		return cacheManager;
	}

	public final PortraitModeActivity getPortraitActivity() {
		return portraitActivity;
	}

	public final LandscapeModeActivity getLandscapeActivity() {
		return landscapeActivity;
	}

	public final MLauncher getLauncher() {
		return launcher;
	}

	public final void clearContentActivity() {
		contentActivity = null;
	}

	public final void clearContentMakeActivity() {
		contentMakeActivity = null;
	}

	public final boolean isLauncherOnTop() {
		final ActivityManager mngr = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);

		// Asking for one task returns only the most recent one, so element 0 is the task in the
		// foreground.
		final List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(1);

		final ComponentName componentInfo = taskList.get(0).topActivity;

		// The check compares the top activity's fully qualified class name with the launcher
		// activity's name.
		if (componentInfo.getClassName().equals(
				"com.sylavel.app.home.MLauncher")) {
			return true;

		} else {
			return false;
		}

	}

	String deviceId;

	@Override
	public void onCreate() {

		// The heap settings are applied before super.onCreate. 8 << 20 is 8,388,608 bytes, which
		// is 8 MiB.
		VMRuntime.getRuntime().setMinimumHeapSize(8 << 20);
		VMRuntime.getRuntime().setTargetHeapUtilization(0.7f);

		super.onCreate();

		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		density = metrics.density;

		backgroundThread = new HttpServer();
		backgroundThread.start();

		// cacheManager is created first because IconUtils.init and the model both take it as an
		// argument.
		cacheManager = new IconProvider(this);

		iconCache = new IconCache(this);

		IconUtils.getInstance();
		IconUtils.init(this.getResources(), cacheManager);

		// Initialize the model

		model = new MLauncherModel(this, iconCache, cacheManager);

		// Register intent receivers
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addDataScheme("package");
		// The model receives broadcasts through two filters. Package broadcasts carry package:
		// data URIs, so this filter needs the data scheme. The external-applications broadcasts
		// carry no data, so they need a filter without a scheme, or they would not match.
		registerReceiver(model, filter);
		filter = new IntentFilter();
		filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
		filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
		registerReceiver(model, filter);

		// Register for content changes

		final ContentResolver resolver = this.getContentResolver();
		resolver.registerContentObserver(FavoritesContract.CONTENT_URI, true,
				changeObserver);

		startShakeDetection();

		sensorManager = (SensorManager) this
				.getSystemService(Context.SENSOR_SERVICE);

		themeManager = ContentPageLoader.getInstance(this);

		TelephonyManager tManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		deviceId = tManager.getDeviceId();


	}

	int pendingCount = 0;

	public final int getPendingCount() {
		return pendingCount;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

		unregisterReceiver(model);
		// A single unregisterReceiver call removes the model from both filters it was registered
		// with.
		getContentResolver().unregisterContentObserver(changeObserver);
		cacheManager.release();

	}

	public int screenMode = 1;
	

	final Handler handler = new Handler();

	final Runnable refreshRunnable = new ApplicationFinishRunnable(this);
	final Runnable cleanupRunnable = new LandscapeLaunchRunnable(this);


	public final void scheduleRefresh() {
		// Every call resets pendingCount to 0.
		pendingCount = 0;

		// Both runnables are removed before posting, so any pending cleanup is dropped and exactly
		// one refresh stays queued.
		handler.removeCallbacks(cleanupRunnable);
		handler.removeCallbacks(refreshRunnable);
		handler.post(refreshRunnable);
	}

	public final void destroyWebViews() {
		if (portraitWebView != null) {
			portraitWebView.destroy();
			portraitWebView = null;
		}
		if (landscapeWebView != null) {
			landscapeWebView.destroy();
			landscapeWebView = null;
		}
	}

	
}
