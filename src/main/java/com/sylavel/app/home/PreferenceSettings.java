/*
 * Hosts the launcher's settings screen, built from the settings XML and kept in step with a
 * private "MLauncher_Other" preferences file. onCreate wires the list preferences, the
 * default-home helper, the analytics session and the shared Facebook manager, and decides whether
 * the version entry is enabled: first from a previously saved remote version, else by starting a
 * network fetch whose answer is judged in onVersionChecked. Clicks arrive either as
 * preference-tree clicks or as view clicks from custom button layouts, and the Facebook callbacks
 * swap the login row's layout.
 */
package com.sylavel.app.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.localytics.android.LocalyticsSession;
import com.sylavel.app.home.defaulthome.DefaultHomeChecker;
import com.sylavel.app.home.defaulthome.DefaultHomeDialogFactory;
import com.sylavel.app.home.facebook.FacebookCallback;
import com.sylavel.app.home.facebook.FacebookManager;
import com.sylavel.app.home.facebook.FeedResponse;
import com.sylavel.app.home.util.NetworkUtil;
import com.sylavel.app.home.util.VersionFetchTask;

public class PreferenceSettings extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener, View.OnClickListener, FacebookCallback {

	private SharedPreferences prefs;

	private ListPreference gridStylePref;
	private ListPreference dockbarPref;
	private VersionFetchTask versionCheckTask = null;
	private LocalyticsSession analytics = null;
	private String appUpdateVersion;

	private static final String onlineManualKey = "online_manual";
	private static final String facebookLoginKey = "facebook_login";

	private FacebookManager facebookSession;
	private DefaultHomeChecker defaultLauncherHelper;
	private MLauncherApplication app;

	private PreferenceScreen facebookLoginPref;
	private String logTag = "PreferenceSettings";

	/**
	 * Maps the preference's stored value back to its visible entry text by matching position in
	 * the parallel entries and values arrays; returns null when the value is absent or null.
	 */
	private static CharSequence getEntryLabel(ListPreference pref) {
		CharSequence[] entries = pref.getEntries();
		CharSequence[] values = pref.getEntryValues();
		String value = pref.getValue();
		CharSequence label = null;
		for (int i = 0; i < entries.length; ++i) {
			if (values[i].equals(value)) {
				label = entries[i];
				break;
			}
		}
		return label;
	}

	/**
	 * Opens the Facebook login sub-screen as if tapped, by finding that preference's position in
	 * the root adapter and passing it to onItemClick; null views are passed since only the
	 * position is used.
	 */
	private void openFacebookLoginPreference() {
		Preference pref = findPreference(facebookLoginKey);

		PreferenceScreen ps = getPreferenceScreen();
		ListAdapter la = ps.getRootAdapter();
		for (int i = 0, j = la.getCount(); i < j; ++i) {
			Object item = la.getItem(i);
			if (item.equals(pref)) {
				Log.v(logTag, "itemNumber : " + i);
				ps.onItemClick(null, null, i, 0);
				break;
			}
		}
	}

	/**
	 * The summary and the button layout are swapped together, so the row shows a logout button
	 * while logged in and a login button otherwise.
	 */
	private void updateFacebookButton(boolean loggedin) {
		Log.v(logTag, "updateFaceBookLoginButton " + loggedin);
		if (loggedin) {
			facebookLoginPref.setSummary("login");
			facebookLoginPref
					.setLayoutResource(R.layout.preference_button_custom_facebook_logout);
		} else {
			facebookLoginPref.setSummary("logout");
			facebookLoginPref
					.setLayoutResource(R.layout.preference_button_custom_facebook_login);
		}
	}

	// Compares the dotted remote version against the installed version name.
	private boolean isUpdateAvailable(String remoteVer) {
		// Example, installed "1.2.3": remote "1.3.0" gives true at the second part, remote "1.2.3"
		// sets rs false at the third and returns false, and remote "1.1.9" returns false at the
		// second; missing installed parts count as 0, and a non-numeric part gives false.
		boolean rs = true;
		if (remoteVer != null) {
			String locVer = getResources().getString(
					R.string.application_versionName);
			String[] arrLocVer = locVer.split("\\.");
			String[] arrRemoteVer = remoteVer.split("\\.");

			for (int i = 0, j = arrRemoteVer.length; i < j; ++i) {
				int l, m;
				try {
					l = i < arrLocVer.length ? Integer.valueOf(arrLocVer[i]) : 0;
					m = Integer.valueOf(arrRemoteVer[i]);
				} catch (NumberFormatException e) {
					return false;
				}
				if (l < m && rs) {
					return rs;
				} else {
					if (l == m) {
						if (i == 2)
							rs = false;
						else
							rs = true;
					} else if (l > m) {
						rs = false;
						return rs;
					}
				}
			}
			rs = false;
		} else {
			rs = false;
		}
		return rs;
	}

	@Override
	public final void onFeedLoaded(FeedResponse response) {

	}

	@Override
	public final void onResult(boolean loggedin, String userEmail) {
		Log.v(logTag, "faceBookLogin " + loggedin + ", " + userEmail);
		if (loggedin) {
			Toast.makeText(getApplicationContext(), "faceBookLogin!",
					Toast.LENGTH_LONG).show();
		}
		updateFacebookButton(loggedin);
	}

	/**
	 * Saving the newer version lets the next onCreate enable the version entry without fetching
	 * again; the result is always false.
	 */
	public final boolean onVersionChecked(String remoteVersion) {

		if (isUpdateAvailable(remoteVersion)) {

			getPreferenceScreen().getPreferenceManager()
					.findPreference("mlauncher_version").setEnabled(true);

			prefs.edit().putString("app_update_version", remoteVersion)
					.commit();

			Toast.makeText(this, R.string.preference_toast_new_version,
					Toast.LENGTH_SHORT).show();

		} else {

			getPreferenceScreen().getPreferenceManager()
					.findPreference("mlauncher_version").setEnabled(false);
		}
		return false;
	}

	@Override
	public final void onLogout() {
		Log.v(logTag, "faceBookLogout ");
		Toast.makeText(getApplicationContext(), "faceBookLogout!",
				Toast.LENGTH_LONG).show();
		updateFacebookButton(false);
		app.getLauncher().onLogout();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 with still no default home: the title is reset and the chooser shown again.
		if (requestCode == 100
				&& defaultLauncherHelper.findDefaultHomePackage() == null) {

			getPreferenceScreen()
					.getPreferenceManager()
					.findPreference("launcher_default_set")
					.setTitle(R.string.pref_setting_defaultLauncher_title);

			defaultLauncherHelper.showHomeChooser();
		}
		super.onActivityResult(requestCode, resultCode, data);

		// This request code is handed on to the Facebook manager so it can finish its login flow.
		if (requestCode == 32665) {
			facebookSession.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; ids not listed here are ignored.
		switch (v.getId()) {
		case R.id.facebook_login_btn:
			if (facebookSession.isLoggedIn()) {
				facebookSession.logout();
			} else {
				facebookSession.login();
			}
			break;
		case R.id.set_mLauncher:
			defaultLauncherHelper.showHomeChooser();
			break;
		case R.id.update_mLauncher:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("market://details?id=com.sylavel.app.home"));
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Defaults are written before inflating so every list preference has a value for
		// getEntryLabel to match.
		PreferenceManager.setDefaultValues(PreferenceSettings.this,
				R.xml.settings, true);

		addPreferencesFromResource(R.xml.settings);

		defaultLauncherHelper = DefaultHomeChecker.getInstance();
		defaultLauncherHelper.setActivity(this);

		prefs = getSharedPreferences("MLauncher_Other", MODE_PRIVATE);

		// "1.0.0" is used when no remote version was ever saved.
		appUpdateVersion = prefs.getString("app_update_version", "1.0.0");

		// When this app is already the default home, the entry is retitled accordingly.
		if (getPackageName()
				.equals(defaultLauncherHelper.findDefaultHomePackage())) {
			getPreferenceScreen()
					.getPreferenceManager()
					.findPreference("launcher_default_set")
					.setTitle(R.string.pref_setting_clearShakeHome_title);
		}
		gridStylePref = (ListPreference) findPreference("applist_grid_style_preference");
		gridStylePref.setSummary(getEntryLabel(gridStylePref));
		gridStylePref.setOnPreferenceChangeListener(this);

		dockbarPref = (ListPreference) findPreference("dockbar_max_page");
		dockbarPref.setSummary(getEntryLabel(dockbarPref));
		dockbarPref.setOnPreferenceChangeListener(this);

		analytics = new LocalyticsSession(getApplicationContext(),
				"YOUR_LOCALYTICS_APP_KEY");
		analytics.open();
		analytics.tagEvent("oncreate_settings_activity");
		analytics.upload();

		// A saved newer version enables the entry at once; otherwise it stays disabled and, only
		// when network type is not 0, a fetch is started.
		if (isUpdateAvailable(appUpdateVersion)) {

			getPreferenceScreen().getPreferenceManager()
					.findPreference("mlauncher_version").setEnabled(true);

		} else {

			getPreferenceScreen().getPreferenceManager()
					.findPreference("mlauncher_version").setEnabled(false);

			if (NetworkUtil.getNetworkType(this) != 0) {
				versionCheckTask = new VersionFetchTask(this);
				versionCheckTask.execute(new String[] { "http://market.android.com/details?id=com.sylavel.app.home" });
			}
		}

		app = (MLauncherApplication) getApplication();
		facebookSession = app.getLauncher().getFacebookManager();
		// The manager is attached here so its login and logout callbacks reach this activity.
		facebookSession.attach(this);

		facebookLoginPref = (PreferenceScreen) getPreferenceScreen()
				.getPreferenceManager().findPreference(facebookLoginKey);

		// Launching with FROM set to "FACEBOOK_LOGIN" jumps straight into the login sub-screen.
		String sFROM = getIntent().getStringExtra("FROM");
		Log.v(logTag, "sFROM : " + sFROM);
		if (sFROM != null && sFROM.equals("FACEBOOK_LOGIN")) {
			openFacebookLoginPreference();
		}

		updateFacebookButton(facebookSession.isLoggedIn());
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Id 0 matches onPreferenceTreeClick, which passes the network type and shows a dialog
		// only when that type is 0.
		case 0:
			dialog = new AlertDialog.Builder(this)
					.setIcon(null)
					.setMessage(
							getResources().getString(R.string.network_disability))
					.setPositiveButton(android.R.string.ok,
							new NoopDialogClickListener(this)).create();
			break;
		// Both ids are built by the default-home dialog factory.
		case 5000:
		case 5001:
			DefaultHomeDialogFactory factory = new DefaultHomeDialogFactory(
					this);
			dialog = factory.createDialog(id);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops a fetch still running after the screen is gone; AsyncTask skips
		// onPostExecute for a cancelled task.
		if (versionCheckTask != null) {
			versionCheckTask.cancel(true);
			versionCheckTask = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A long press on the menu key is consumed so the framework never handles it.
		if ((keyCode == KeyEvent.KEYCODE_MENU) && event.isLongPress()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		// The analytics session is closed and uploaded on every pause and reopened in onResume.
		analytics.close();
		analytics.upload();
		super.onPause();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object value) {

		if (preference.equals(this.gridStylePref)) {

			// setValue runs before setSummary so getEntryLabel reads the new value; returning
			// false stops the framework from storing it a second time.
			this.gridStylePref.setValue(value.toString());
			prefs.edit().putString("applist_grid_style_preference",
					value.toString()).commit();

			gridStylePref.setSummary(getEntryLabel(gridStylePref));

		} else if (preference.equals(this.dockbarPref)) {

			this.dockbarPref.setValue(value.toString());
			prefs.edit().putString("dockbar_max_page", value.toString())
					.commit();

			dockbarPref.setSummary(getEntryLabel(dockbarPref));
		}

		return false;
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// True only when the online manual was opened; the Facebook row returns false so default
		// handling of that sub-screen still runs.
		boolean rs = false;
		String key = preference.getKey();
		if (key != null) {
			if (key.equals(onlineManualKey)) {
				int netWorkType = NetworkUtil.getNetworkType(this);
				if (netWorkType == 0) {
					showDialog(netWorkType);
				} else {
					startActivity(
							new Intent(Intent.ACTION_VIEW, Uri
									.parse(getString(R.string.market_url)
											+ "/contentsMarket/notice/useMethod.do")));
					rs = true;
				}
			} else if (key.equals(facebookLoginKey)) {
				facebookSession.login();
			}
		}
		return rs;
	}

	@Override
	public void onResume() {
		super.onResume();
		analytics.open();
	}
}
