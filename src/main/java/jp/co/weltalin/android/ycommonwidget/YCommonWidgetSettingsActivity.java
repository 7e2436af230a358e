/*
 * Settings screen for the widget: it shows the stored weather location and fortune choice, toggles
 * the search-assist preference, and opens the place search screen, a fortune picker and browser
 * links. It can also set the location from a device fix. onLocationChanged hands the first fix to
 * onLocationFound for a reverse geocode. onResult takes the first hit and queues a forecast
 * request, and onSuccess saves name and coordinates only when that forecast carries a telop.
 * resetLocation is the shared teardown that every failure path and onPause call to cancel pending
 * requests and clear the attempt's state.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.weltalin.android.ycommonwidget.search.BrowserIntentBuilder;
import jp.co.weltalin.android.ycommonwidget.search.SearchController;
import jp.co.weltalin.android.ycommonwidget.search2.DatumConverter;
import jp.co.weltalin.android.ycommonwidget.search2.GeoResult;
import jp.co.weltalin.android.ycommonwidget.search2.GeoResultList;
import jp.co.weltalin.android.ycommonwidget.search2.GeoSearch;
import jp.co.weltalin.android.ycommonwidget.search2.LoadCallback;
import jp.co.weltalin.android.ycommonwidget.search2.Request;
import jp.co.weltalin.android.ycommonwidget.search2.RequestQueue;
import jp.co.weltalin.android.ycommonwidget.search2.SearchListener;
import jp.co.weltalin.android.ycommonwidget.search2.XmlResultParser;

public class YCommonWidgetSettingsActivity extends YCommonWidgetBaseActivity
    implements LocationListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, LoadCallback,
        SearchListener {

    private TextView locationText;
    private TextView stateText;
    TextView fortuneText;
    private CheckBox enableCheck;
    LocationManager locationManager = null;
    private boolean pending = false;
    private ProgressDialog progressDialog = null;
    protected PreferenceStore settings2 = null;
    /**
     * Set once a fix has been handed to onLocationFound; while true onLocationChanged ignores
     * further fixes, and only resetLocation(true) clears it.
     */
    boolean locationFound = false;
    ArrayList<FortuneSign> fortuneList = null;
    /**
     * URL of the reverse-geocode request in flight, kept only as the key for cancelling it; null
     * when none is pending or the URL could not be built.
     */
    private String cacheKey = null;
    /**
     * Point being confirmed: first the device fix, then replaced by the first geocode hit's
     * coordinates when it has them; it builds the forecast URL both for queueing and for
     * cancelling.
     */
    private DatumConverter pendingPoint = null;
    /**
     * Address of the first geocode hit, saved as the location name in onSuccess and cleared on
     * every outcome.
     */
    private String pendingName = null;
    protected CloseDialogReceiver closeReceiver = null;
    private RequestQueue weatherClient = null;
    private GeoSearch locationSession = null;
    /**
     * True from a startActivity call until the next onResume, so the pause caused by a screen
     * launched from here does not finish or background this one.
     */
    boolean launchingOther = false;
    /**
     * Read from the launching intent's EXTRA_TASK_TO_BACK_WHEN_ONPAUSE; when set, leaving this
     * screen finishes it and moves the task back.
     */
    boolean taskToBackOnPause = false;
    /**
     * Asks the next pause to finish the screen; every onPause and onNewIntent reset it, so it
     * never lasts beyond one pause.
     */
    boolean finishOnPause = false;
    private final Handler timeoutHandler = new LocationHandler(this);

    /**
     * Opens the URL held in string resource rid through BrowserIntentBuilder with appPackage as
     * the browser package; calling the overridden startActivity marks launchingOther so the pause
     * that follows keeps this screen.
     */
    private void launchSearch(int rid) {
        String url = getString(rid);
        BrowserIntentBuilder builder = new BrowserIntentBuilder(url);
        builder.setContext(getApplicationContext());
        builder.setBrowserPackage(appPackage);
        Intent intent = builder.buildIntent();
        startActivity(intent);
    }

    /**
     * Always stops location updates. With stopRequest true it also cancels the reverse geocode
     * keyed by cacheKey and the forecast for pendingPoint, clears locationFound, drops message 0
     * from timeoutHandler and dismisses the progress dialog. With false only the updates stop,
     * which is what onLocationChanged needs just before it starts an attempt.
     */
    void resetLocation(boolean stopRequest) {
        if (locationManager != null) {
            locationManager.removeUpdates(YCommonWidgetSettingsActivity.this);
        }
        if (stopRequest) {
            if (cacheKey != null) {
                locationSession.cancel(cacheKey);
                cacheKey = null;
            }
            if (pendingPoint != null) {
                // The forecast request is cancelled by its URL, so it is rebuilt from the same
                // point and appId it was queued with.
                String pendingUrl = WeatherParser.buildForecastUrlFromPoint(pendingPoint, appId);
                weatherClient.cancel(pendingUrl);
                pendingPoint = null;
            }
            locationFound = false;
            timeoutHandler.removeMessages(0);
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Shows the saved "weather_location", or a placeholder string when nothing is stored yet.
     */
    private void updateLocationText() {
        if (settings2.contains("weather_location")) {
            String text = settings2.getString("weather_location");
            locationText.setText(text);
        } else {
            String text = getString(StringIds.y);
            locationText.setText(text);
        }
    }

    /**
     * Handles the reverse-geocode response: a parse exception, an empty or null list, or a null
     * first hit ends the attempt with resetLocation(true) and the error dialog. Otherwise only the
     * first hit is used, and a forecast for the chosen point is queued with a fresh WeatherInfo
     * tag that doInBackground fills in.
     */
    @Override
    public final void onResult(int statusCode, byte[] data) {
        pendingName = null;
        GeoResultList results = null;
        try {
            results = XmlResultParser.parse(data);
        } catch (Exception e) {
            resetLocation(true);
            showErrorDialog();
            return;
        }
        if (results == null || results.size() <= 0) {
            resetLocation(true);
            showErrorDialog();
            return;
        }

        GeoResult result = results.get(0);
        if (result == null) {
            resetLocation(true);
            showErrorDialog();
            return;
        }
        // When the hit lacks coordinates, pendingPoint keeps the point built from the device fix
        // in onLocationFound, so the forecast is still asked for that fix.
        if (result.longitude != null && result.latitude != null) {
            double lat = Double.parseDouble(result.latitude);
            double lon = Double.parseDouble(result.longitude);
            pendingPoint = new DatumConverter(lat, lon);
        }
        // This is null only if no point was set earlier in the attempt, since a hit without
        // coordinates leaves the previous one in place.
        if (pendingPoint == null) {
            resetLocation(true);
            showErrorDialog();
            return;
        }
        pendingName = result.address;
        String url = WeatherParser.buildForecastUrlFromPoint(pendingPoint, appId);
        WeatherInfo tag = new WeatherInfo();
        weatherClient.add(url, this, tag);
    }

    /**
     * Starts a reverse geocode for one result (page 1, one item) with this activity as listener
     * and keeps the fix as pendingPoint. If starting fails, resetLocation(true) and the error
     * dialog end the attempt and the method returns before locationFound is set. The URL built
     * afterwards serves only as cacheKey for cancelling; if it cannot be built the request still
     * runs and resetLocation has no key to cancel it by.
     */
    public final void onLocationFound(Location location) {
        locationSession.setListener(YCommonWidgetSettingsActivity.this);
        locationSession.setLocation(location);
        locationSession.setPaging(1, 1);
        pendingPoint = new DatumConverter(location);
        try {
            locationSession.reverseGeocode();
        } catch (Exception e) {
            resetLocation(true);
            showErrorDialog();
            return;
        }
        try {
            cacheKey = locationSession.buildReverseUrl();
        } catch (Exception e) {
            e.printStackTrace();
            cacheKey = null;
        }
        locationFound = true;
    }

    @Override
    public final void onCancel(Request request) {
    }

    /**
     * Copies only the telop of the parsed forecast into the request's WeatherInfo tag; a parse
     * exception leaves telop null, which onSuccess treats as no forecast, and the method returns
     * true in every case.
     */
    @Override
    public final boolean doInBackground(Request request) {
        try {
            WeatherInfo newInfo = WeatherParser.parseWeather(request.getStream());
            WeatherInfo info = (WeatherInfo) request.getTag();
            info.telop = newInfo.telop;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Failure dialog shared by every error exit of the location path; its OK button only dismisses
     * it.
     */
    public final void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringIds.Y);
        builder.setMessage(StringIds.F);
        builder.setPositiveButton("OK", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * A null telop means the forecast could not be read, so the attempt ends with its own dialog
     * and nothing is saved. Otherwise pendingName and pendingPoint's tokyoLat/tokyoLon are written
     * in one putAll, the location text is refreshed, resetLocation(true) clears the request state,
     * and a confirmation is shown. pendingName is still read after resetLocation because
     * resetLocation does not clear it.
     */
    @Override
    public final void onSuccess(Request request) {
        WeatherInfo info = (WeatherInfo) request.getTag();
        if (info.telop == null) {
            resetLocation(true);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(StringIds.Y);
            builder.setMessage(StringIds.H);
            builder.setPositiveButton("OK", null);
            AlertDialog dialog = builder.create();
            dialog.show();
            pendingName = null;
            return;
        }
        double lat = pendingPoint.tokyoLat;
        double lon = pendingPoint.tokyoLon;
        String latStr = String.valueOf(lat);
        String lonStr = String.valueOf(lon);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("weather_location", pendingName);
        map.put("weather_latitude", latStr);
        map.put("weather_longitude", lonStr);
        settings2.putAll(map);
        updateLocationText();
        resetLocation(true);
        String address = pendingName;
        String formatStr = getString(StringIds.E);
        String title = getString(StringIds.X);
        // For a format "Set to {LOCATION}" and address "Minato", the message becomes "Set to
        // Minato".
        String message = formatStr.replace("{LOCATION}", address);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", null);
        AlertDialog dialog = builder.create();
        dialog.show();
        pendingName = null;
    }

    @Override
    public final void onError() {
    }

    /**
     * Only the assist checkbox is handled: its new state is saved through SearchController and the
     * status line switches between its two texts to match.
     */
    @Override
    public void onCheckedChanged(CompoundButton checkbox, boolean checked) {
        int rid = checkbox.getId();
        if (rid == ViewIds.u) {
            SearchController.saveAssistPreference(YCommonWidgetSettingsActivity.this, checked);
            if (checked) {
                stateText.setText(StringIds.K);
            } else {
                stateText.setText(StringIds.J);
            }
        }
    }

    /**
     * Dispatches on view id. One id opens the place search screen with the app id as an extra, and
     * one opens a picker over fortuneList. Another first asks for confirmation before
     * SearchStarter runs, and the remaining four open browser links through launchSearch.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.s) {
            Intent intent = new Intent(getApplicationContext(), YCommonWidgetSettingsGeoActivity.class);
            intent.putExtra("jp.co.weltalin.android.ycommonwidget.EXTRA_APP_ID", appId);
            intent.setAction("android.intent.action.VIEW");
            startActivity(intent);
        } else if (id == ViewIds.r) {
            WidgetItemAdapter adapter = new WidgetItemAdapter(YCommonWidgetSettingsActivity.this,
                    LayoutIds.b, fortuneList);
            String title = getString(StringIds.V);
            String cancelText = getString(StringIds.c);
            AlertDialog dialog = new AlertDialog.Builder(YCommonWidgetSettingsActivity.this)
            .setTitle(title)
            .setIcon(DrawableIds.a)
            .setNegativeButton(cancelText, new DismissListener(this))
            .setAdapter(adapter, new FortuneChoiceListener(this))
            .create();
            dialog.show();
        } else if (id == ViewIds.q) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(StringIds.D);
            builder.setPositiveButton("OK", new SearchStarter(this));
            builder.setNegativeButton(getString(StringIds.b), null);
            AlertDialog dialog = builder.create();
            dialog.show();
        } else if (id == ViewIds.t) {
            launchSearch(StringIds.P);
        } else if (id == ViewIds.p) {
            launchSearch(StringIds.I);
        } else if (id == ViewIds.n) {
            launchSearch(StringIds.w);
        } else if (id == ViewIds.o) {
            launchSearch(StringIds.x);
        }
    }

    /**
     * Creates the request clients, fortuneList and settings2 before any callback can use them, and
     * onResume depends on settings2 and fortuneList. It then wires the buttons and checkbox to
     * this activity and registers a receiver for ACTION_CLOSE_SYSTEM_DIALOGS, which onDestroy
     * unregisters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.g);

        String title = getString(StringIds.Z);
        setTitleWithProgress(title, 0);

        weatherClient = new RequestQueue();
        locationSession = new GeoSearch(appId);
        fortuneList = FortuneSign.createAll(getApplicationContext());

        settings2 = new PreferenceStore(getApplicationContext());

        locationText = (TextView) findViewById(ViewIds.ab);
        fortuneText = (TextView) findViewById(ViewIds.aa);
        enableCheck = (CheckBox) findViewById(ViewIds.u);
        stateText = (TextView) findViewById(ViewIds.ac);

        findViewById(ViewIds.s).setOnClickListener(this);
        findViewById(ViewIds.r).setOnClickListener(this);
        findViewById(ViewIds.q).setOnClickListener(this);
        findViewById(ViewIds.t).setOnClickListener(this);
        findViewById(ViewIds.p).setOnClickListener(this);
        findViewById(ViewIds.n).setOnClickListener(this);
        findViewById(ViewIds.o).setOnClickListener(this);
        enableCheck.setOnCheckedChangeListener(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        closeReceiver = new CloseDialogReceiver(this, (byte) 0);
        registerReceiver(closeReceiver, filter);

        Intent intent = getIntent();
        // Read here for the first launch and again in onNewIntent, because a reused instance sees
        // later intents only there.
        taskToBackOnPause = intent.getBooleanExtra("jp.co.weltalin.android.ycommonwidget.EXTRA_TASK_TO_BACK_WHEN_ONPAUSE",
                false);
    }

    /**
     * Unregisters the close receiver and cancels every outstanding geocode and forecast request
     * before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }
        if (locationSession != null) {
            locationSession.cancelAll();
        }
        if (weatherClient != null) {
            weatherClient.cancelAll();
        }
        super.onDestroy();
    }

    /**
     * Only the first fix of an attempt is used: updates stop without dropping request state, then
     * the fix is geocoded.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (!locationFound) {
            resetLocation(false);
            onLocationFound(location);
        }
    }

    /**
     * A new launch clears any pending finish request and takes the task-to-back choice from the
     * new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        finishOnPause = false;
        taskToBackOnPause = intent.getBooleanExtra("jp.co.weltalin.android.ycommonwidget.EXTRA_TASK_TO_BACK_WHEN_ONPAUSE",
                false);
    }

    /**
     * resetLocation(true) first cancels the attempt in progress. Then, unless this screen itself
     * launched another activity, a pending finishOnPause or the task-to-back extra finishes the
     * screen. Moving the task back is added except when finishOnPause is set on the task root, and
     * it is skipped when LauncherChecker.isOwnLauncher is true. For example, with
     * taskToBackOnPause true and launchingOther false, the screen is finished and the task is
     * moved back.
     */
    @Override
    public void onPause() {
        super.onPause();

        resetLocation(true);

        // backReady: finish this screen; backAction: also move the task to the back
        boolean backReady = false;
        boolean backAction = false;
        if (!launchingOther) {
            if (finishOnPause) {
                if (isTaskRoot()) {
                    backReady = true;
                    backAction = false;
                } else {
                    backReady = true;
                    backAction = true;
                }
            } else {
                if (taskToBackOnPause) {
                    backReady = true;
                    backAction = true;
                }
            }
        }
        // Consumed on every pause, so a finish request affects only the next one.
        finishOnPause = false;
        if (backReady && backAction) {
            if (!LauncherChecker.isOwnLauncher(getApplicationContext())) {
                moveTaskToBack(true);
            }
        }
        if (backReady) {
            if (!isFinishing()) {
                finish();
            }
        }
    }

    /**
     * Losing the provider ends the current attempt like any other failure, but shows no dialog.
     */
    @Override
    public void onProviderDisabled(String provider) {
        resetLocation(true);
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    /**
     * Refreshes every displayed setting from storage each time the screen returns, because the
     * place search screen writes the location while this one is paused; launchingOther is cleared
     * here.
     */
    @Override
    public void onResume() {
        super.onResume();

        updateLocationText();
        if (settings2.contains("fortune_setting")) {
            String tag = settings2.getString("fortune_setting");
            // The stored fortune_setting is an index into fortuneList, so a stored "3" shows the
            // text of the fourth entry.
            int id = Integer.parseInt(tag);
            FortuneSign item = fortuneList.get(id);
            String text = item.getText();
            fortuneText.setText(text);
        } else {
            String text = getString(StringIds.y);
            fortuneText.setText(text);
        }
        boolean checked = SearchController.isAssistEnabled(YCommonWidgetSettingsActivity.this);
        enableCheck.setChecked(checked);
        if (checked) {
            stateText.setText(StringIds.K);
        } else {
            stateText.setText(StringIds.J);
        }
        launchingOther = false;
    }

    /**
     * Out-of-service and temporarily-unavailable both end the attempt; AVAILABLE changes nothing.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        switch (status) {
        case LocationProvider.OUT_OF_SERVICE:
            resetLocation(true);
            break;
        case LocationProvider.TEMPORARILY_UNAVAILABLE:
            resetLocation(true);
            break;
        case LocationProvider.AVAILABLE:
            break;
        }
    }

    /**
     * Launches made from this screen through startActivity, such as launchSearch and the place
     * search screen, set launchingOther before the pause that follows.
     */
    @Override
    public void startActivity(Intent intent) {
        launchingOther = true;
        super.startActivity(intent);
    }

}
