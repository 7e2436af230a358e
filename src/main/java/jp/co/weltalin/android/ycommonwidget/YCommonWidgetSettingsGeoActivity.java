/*
 * Place search screen: text typed into the search field is geocoded ten results per page into
 * ItemAdapter, and a footer shows loading, no-result or error states. While a page reports more
 * hits, onDone, the UpdateListener callback this screen registers on the adapter, pulls the next
 * one. Tapping a result with coordinates queues a forecast request for it, and only when that
 * forecast has a telop are its name and coordinates saved and the screen finished. loadPage starts
 * a geocode only while pendingKey is null, so at most one request of its own is in flight.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import jp.co.weltalin.android.ycommonwidget.search2.DatumConverter;
import jp.co.weltalin.android.ycommonwidget.search2.GeoResult;
import jp.co.weltalin.android.ycommonwidget.search2.GeoResultList;
import jp.co.weltalin.android.ycommonwidget.search2.GeoSearch;
import jp.co.weltalin.android.ycommonwidget.search2.LoadCallback;
import jp.co.weltalin.android.ycommonwidget.search2.Request;
import jp.co.weltalin.android.ycommonwidget.search2.RequestQueue;
import jp.co.weltalin.android.ycommonwidget.search2.SearchListener;
import jp.co.weltalin.android.ycommonwidget.search2.XmlResultParser;

public class YCommonWidgetSettingsGeoActivity extends YCommonWidgetBaseActivity
    implements AdapterView.OnItemClickListener, LoadCallback, SearchListener, UpdateListener {
    /**
     * Zero-based count of pages already asked for; loadPage requests page + 1, so 0 means the
     * first page comes next.
     */
    protected int page = 0;
    /**
     * URL of the geocode request in flight, used to cancel it; onResult and onError set it back to
     * null so loadPage can start the next one.
     */
    protected String pendingKey = null;
    /**
     * True when the last page reported more hits, which lets onDone fetch the next page.
     */
    protected boolean loading = false;
    ItemAdapter adapter = null;
    private ProgressDialog progressDialog;
    /**
     * Name and point of the tapped result, held from onItemClick until the forecast succeeds,
     * fails or is cancelled.
     */
    private String selectedName = null;
    private DatumConverter selectedPoint = null;
    private RequestQueue weatherClient = null;
    private GeoSearch geocoder = null;
    private final Handler searchHandler = new GeoHandler(this);

    /**
     * After a configuration change the buttons are refreshed only while the search field has
     * focus.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        EditText editText = (EditText) findViewById(ViewIds.a);
        if (editText.hasFocus()) {
            updateButtons(null);
        }
    }

    /**
     * The action button is shown and enabled only when its string resource is non-null. The footer
     * is added before the adapter is set and is not selectable, and updateFooter(0) hides its
     * panel until a search runs. The search field takes focus first so onWindowFocusChanged can
     * bring up the keyboard for it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.h);

        String title = getString(StringIds.W);
        int id = LayoutIds.c;
        setTitleWithProgress(title, id);

        String actionText = getString(StringIds.a);
        boolean actionEnabled = actionText != null;
        int actionVisible = actionText != null ? View.VISIBLE : View.INVISIBLE;

        Button actionButton = (Button) findViewById(ViewIds.m);
        actionButton.setEnabled(actionEnabled);
        actionButton.setVisibility(actionVisible);
        actionButton.setText(actionText);

        weatherClient = new RequestQueue();
        geocoder = new GeoSearch(appId);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footer = inflater.inflate(LayoutIds.j, null);
        ListView listView = (ListView) findViewById(ViewIds.c);
        listView.addFooterView(footer, null, false);

        adapter = new ItemAdapter(YCommonWidgetSettingsGeoActivity.this);
        adapter.setListener(this);
        listView = (ListView) findViewById(ViewIds.c);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(YCommonWidgetSettingsGeoActivity.this);
        updateFooter(0);

        EditText editText = (EditText) findViewById(ViewIds.a);
        editText.setOnKeyListener(new GeoKeyListener(this, editText));
        editText.requestFocus();
        editText.setOnFocusChangeListener(new GeoFocusListener(this));
    }

    /**
     * The geocoder listener is cleared before cancelling, so nothing is left to call back into
     * this screen. adapter is set to null, which onResult checks before touching it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (geocoder != null) {
            geocoder.setListener(null);
            geocoder.cancelAll();
        }
        adapter = null;
        if (weatherClient != null) {
            weatherClient.cancelAll();
        }
    }

    /**
     * The size check also skips the footer row, whose position lies past the last item. The
     * spinner opened here stays up until onSuccess or onCancel dismisses it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<GeoResult> items = adapter.getItems();
        // A place without coordinates has no forecast to ask for.
        if (items.size() > position && items.get(position).latitude != null) {
            GeoResult item = items.get(position);
            selectedName = item.address;
            selectedPoint = new DatumConverter(Double.parseDouble(item.latitude),
                    Double.parseDouble(item.longitude));
            progressDialog = new ProgressDialog(YCommonWidgetSettingsGeoActivity.this);
            String text = getString(StringIds.G);
            progressDialog.setMessage(text);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            String url = WeatherParser.buildForecastUrlFromPoint(selectedPoint, appId);
            WeatherInfo tag = new WeatherInfo();
            weatherClient.add(url, this, tag);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EditText editText = (EditText) findViewById(ViewIds.a);
        if (editText.hasFocus()) {
            updateButtons(null);
        }
    }

    /**
     * The secondary action closes the screen without saving anything.
     */
    @Override
    protected final void onSecondaryAction() {
        finish();
    }

    /**
     * Leaving through a user action such as Home finishes the screen, so a half-done search is not
     * shown again later.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        finish();
    }

    /**
     * When the window regains focus with the search field focused, GeoShowKeyboardTask is sent to
     * searchHandler as a message and not run directly, so it runs after the current focus event is
     * done.
     */
    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        EditText editText = (EditText) findViewById(ViewIds.a);
        if (hasFocus && editText== getCurrentFocus()) {
            Runnable task = new GeoShowKeyboardTask(YCommonWidgetSettingsGeoActivity.this, editText);
            Message message = Message.obtain(searchHandler, task);
            searchHandler.sendMessage(message);
        }
    }

    /**
     * Footer states: 0 hides the panel and leaves the text unchanged; 1 shows it with its text and
     * the progress bar while a page loads; 2 (no hits on the first page) and 3 (request failed)
     * show it with their own texts and no progress bar.
     */
    private void updateFooter(int state) {
        View panel = findViewById(ViewIds.e);
        if (panel != null) {
            if (state == 0) {
                panel.setVisibility(View.GONE);
            } else {
                panel.setVisibility(View.VISIBLE);
            }
        }
        TextView textView = (TextView) findViewById(ViewIds.g);
        if (textView != null) {
            String text;
            if (state == 1) {
                text = getString(StringIds.T);
                textView.setText(text);
            } else if (state == 2) {
                text = getString(StringIds.U);
                textView.setText(text);
            } else if (state == 3) {
                text = getString(StringIds.S);
                textView.setText(text);
            }
        }
        ProgressBar progress = (ProgressBar) findViewById(ViewIds.d);
        if (progress != null) {
            int visibility;
            if (state == 1) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
            progress.setVisibility(visibility);
        }
    }

    /**
     * Handles one geocode page, clearing pendingKey first so a later loadPage may start another
     * request. A status other than 200 shows footer 3. A page that fails to parse or is empty
     * shows footer 2 on the first page and hides the footer on later ones. Otherwise the hits are
     * appended to the adapter.
     */
    @Override
    public final void onResult(int statusCode, byte[] data) {
        pendingKey = null;
        GeoResultList results = null;
        boolean hasMore = false;
        if (statusCode == 200) {
            try {
                results = XmlResultParser.parse(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (results == null || results.size() == 0) {
                if (page == 0) {
                    updateFooter(2);
                } else {
                    updateFooter(0);
                }
            } else {
                // more pages remain while the last index of this page is below the total hit count
                int limit = 10;
                int pageCount = 10;
                // For page 2, offset is 21 and last is 30; with a total of 35 more pages remain,
                // and with a total of 30 this is the last one.
                int offset = limit * page + 1;
                int last = offset + pageCount - 1;
                int total = results.total;
                if (last < total) {
                    updateFooter(1);
                    hasMore = true;
                } else {
                    updateFooter(0);
                    hasMore = false;
                }
                if (adapter != null) {
                    adapter.addAll(results);
                }
            }
        } else {
            updateFooter(3);
            hasMore = false;
        }
        // loading takes hasMore, so an error or the last page stops onDone from paging further.
        loading = hasMore;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Moves to the next page only while the last result said more remain.
     */
    @Override
    public final void onDone() {
        if (loading) {
            page = page + 1;
            loadPage();
        }
    }

    /**
     * A cancelled forecast drops the selection and its spinner, so another result can be tapped.
     */
    @Override
    public final void onCancel(Request request) {
        progressDialog.dismiss();
        progressDialog = null;
        selectedName = null;
        selectedPoint = null;
    }

    /**
     * Copies only the telop of the parsed forecast into the request's tag; a parse exception
     * leaves it null, which onSuccess treats as no forecast.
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
     * Sets page back to 0 so the next loadPage asks for page 1.
     */
    public final void resetPaging() {
        page = 0;
    }

    /**
     * Without a telop the selection is dropped and an error dialog is shown, leaving the list open
     * for another choice. Otherwise the name and tokyoLat/tokyoLon are saved in one putAll under
     * the keys the settings screen reads, and the screen finishes, which lets the settings screen
     * show the new place in its onResume.
     */
    @Override
    public final void onSuccess(Request request) {
        WeatherInfo info = (WeatherInfo) request.getTag();
        if (info.telop == null) {
            progressDialog.dismiss();
            progressDialog = null;
            selectedName = null;
            selectedPoint = null;
            AlertDialog.Builder builder = new AlertDialog.Builder(YCommonWidgetSettingsGeoActivity.this);
            builder.setTitle(StringIds.Y);
            builder.setMessage(StringIds.H);
            builder.setPositiveButton("OK", null);
            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }
        double lat = selectedPoint.tokyoLat;
        double lon = selectedPoint.tokyoLon;
        String latStr = String.valueOf(lat);
        String lonStr = String.valueOf(lon);
        PreferenceStore settings = new PreferenceStore(YCommonWidgetSettingsGeoActivity.this);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("weather_location", selectedName);
        map.put("weather_latitude", latStr);
        map.put("weather_longitude", lonStr);
        settings.putAll(map);
        selectedName = null;
        selectedPoint = null;
        progressDialog.dismiss();
        progressDialog = null;
        finish();
    }

    /**
     * A geocode error hides the footer, clears pendingKey and requests the same page again at
     * once.
     */
    @Override
    public final void onError() {
        updateFooter(0);
        pendingKey = null;
        loadPage();
    }

    /**
     * While a request is still pending, this call only cancels it and starts nothing. Otherwise it
     * reads the search text, requests page + 1 with 10 items, keeps the geocode URL as pendingKey
     * and shows the loading footer before starting. For example, with page at 0, page 1 is
     * requested.
     */
    public final void loadPage() {
        if (pendingKey != null && geocoder.isPending(pendingKey)) {
            geocoder.cancel(pendingKey);
        } else if (pendingKey == null) {
            EditText editText = (EditText) findViewById(ViewIds.a);
            if (editText != null) {
                SpannableStringBuilder buffer = (SpannableStringBuilder) editText.getText();
                try {
                    geocoder.setListener(this);
                    // The geocoder's pages start at 1 while page counts from 0.
                    int nextPage = page + 1;
                    int maxItems = 10;
                    geocoder.setQuery(buffer.toString());
                    geocoder.setPaging(nextPage, maxItems);
                    pendingKey = geocoder.buildGeocodeUrl();
                    try {
                        updateFooter(1);
                        geocoder.geocode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
