package jp.co.weltalin.android.ycommonwidget.search;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import jp.co.weltalin.android.ycommonwidget.ViewIds;
import jp.co.weltalin.android.ycommonwidget.preinstall.PreinstallTag;

/**
 * A search screen: the query box feeds the suggestion list (web suggestions, or the history while
 * assist is off or the box is empty); ENTER or a tapped row opens the search in the browser and
 * stores the query in the history.
 */
public abstract class AbsSearchActivity extends Activity implements TextWatcher, View.OnKeyListener {
    protected SearchController suggestions;
    /** The query text, kept here for the loader threads. */
    private volatile String queryText = "";

    /** The appid sent to the suggest service. */
    public abstract String getTrackingId();

    /** Wires the query box and suggestion list of the content view set just before. */
    protected void initSearch() {
        EditText query = (EditText) findViewById(ViewIds.queryEdit);
        query.addTextChangedListener(this);
        query.setOnKeyListener(this);
        suggestions = new SearchController(this);
    }

    public String getQueryText() {
        return queryText;
    }

    @Override
    protected void onResume() {
        super.onResume();
        suggestions.connect();
        suggestions.loadSuggestions();
    }

    @Override
    protected void onPause() {
        super.onPause();
        suggestions.disconnect();
    }

    public void performSearch(String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        String q = query.trim();
        String url = "http://search.weltalin.co.jp/search?fr=" + PreinstallTag.getTag(this) + "&ei=UTF-8&p="
                + URLEncoder.encode(q, StandardCharsets.UTF_8);
        BrowserIntentBuilder builder = new BrowserIntentBuilder(this, url);
        builder.setBrowserPackage("jp.co.weltalin.android.ycommonwidget");
        startActivity(builder.buildIntent());
        suggestions.addHistory(q);
    }

    public void hideKeyboard(View view) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            performSearch(queryText);
            return true;
        }
        return false;
    }

    @Override
    public void afterTextChanged(Editable text) {
        queryText = text.toString();
        suggestions.loadSuggestions();
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}
