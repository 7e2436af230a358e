/*
 * Invisible activity that takes a query from the EXTRA_SEARCH_QUERY extra, either on creation or
 * on a new intent. It opens the search result page in a browser, records the query in the search
 * history and finishes. Its setContentView always loads search_invisible, whatever layout id is
 * passed in.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.co.weltalin.android.ycommonwidget.preinstall.PreinstallTag;
import jp.co.weltalin.android.ycommonwidget.search.BrowserIntentBuilder;
import jp.co.weltalin.android.ycommonwidget.search.SearchActivity;

public class YCommonWidgetSearchInvisibleActivity extends SearchActivity {
    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(R.layout.search_invisible);
    }

    /**
     * An empty or null query opens nothing but still finishes. Otherwise the trimmed query is
     * URL-encoded as UTF-8 and placed after the preinstall tag in the URL; for example, the query
     * " a b " gives p=a+b.
     */
    private void performSearchAndFinish(String query) {
        if (!(TextUtils.isEmpty(query))) {
            String q = query.trim();
            String p = "";
            // Every Java platform supports UTF-8, so the empty catch is not expected to run and p
            // keeps its encoded value.
            try {
                p = URLEncoder.encode(q, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            String urlStr = "http://search.weltalin.co.jp/search?fr="
                    + PreinstallTag.getTag(this)
                    + "&ei=UTF-8&p="
                    + p;
            String vc = "";
            urlStr = (TextUtils.isEmpty(vc)) ? urlStr : urlStr + "&" + vc;
            BrowserIntentBuilder intentBuilder = new BrowserIntentBuilder(
                    this, urlStr);
            // When appId is set, it chooses the browser package for the intent.
            if (appId != null) {
                intentBuilder.setBrowserPackage(appId);
            }
            Intent intent = intentBuilder.buildIntent();
            startActivity(intent);
            // The history stores the trimmed query as typed, not the encoded form.
            this.suggestions.addHistory(q);
        }
        // Calls finish only if the activity is not already finishing.
        if (!(isFinishing())) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        performSearchAndFinish(getIntent().getStringExtra(
                "jp.co.weltalin.android.ycommonwidget.EXTRA_SEARCH_QUERY"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to an existing instance goes through the same search-and-finish
        // path.
        performSearchAndFinish(intent.getStringExtra("jp.co.weltalin.android.ycommonwidget.EXTRA_SEARCH_QUERY"));
    }
}
