/*
 * Fetches query completions from a remote suggest service over HTTP and returns them as a list of
 * strings. One client exists per application id, kept in INSTANCES. connect builds the HTTP client
 * over a thread-safe connection manager that loader threads share, and disconnect shuts that
 * manager down; until connect has run, suggest returns an empty list because the request fails
 * inside its try block. Network, status and parsing failures end in a shorter or empty list rather
 * than an exception.
 */
package jp.co.weltalin.android.ycommonwidget.search;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SuggestClient {
    /**
     * Keyed by application id and guarded by the class lock in getInstance.
     */
    private static final HashMap<String, SuggestClient> INSTANCES = new HashMap<String, SuggestClient>();
    private static final Uri SEARCH_URI = Uri.parse("http://search.yahooapis.jp/SuggestSearchService/V4/webassistSearch");
    private SchemeRegistry schemeRegistry = new SchemeRegistry();
    private HttpParams httpParams = new BasicHttpParams();
    private DefaultHttpClient httpClient;
    private String appId;

    private SuggestClient(String applicationId) {
        appId = applicationId;

        // スキームを登録
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // HTTP設定
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
        // Connection attempts give up after 1 second and reads after 5 seconds of silence, both
        // given in milliseconds.
        HttpConnectionParams.setConnectionTimeout(httpParams, 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 5000);
    }

    public static synchronized SuggestClient getInstance(String applicationId) {
        if (!INSTANCES.containsKey(applicationId)) {
            INSTANCES.put(applicationId, new SuggestClient(applicationId));
        }
        return INSTANCES.get(applicationId);
    }

    public final ArrayList<String> suggest(Context context, String query) {
        ArrayList<String> suggestions = new ArrayList<String>();
        // ネットワーク未接続なら空のリストを返す
        if (!BrowserIntentBuilder.isNetworkConnected(context)) {
            return suggestions;
        }

        // URL作成
        Uri.Builder uriBuilder = SEARCH_URI.buildUpon();
        uriBuilder.appendQueryParameter("src", "srch");
        uriBuilder.appendQueryParameter("appid", appId);
        // appendQueryParameter encodes the text, so a query with spaces or non-ASCII characters is
        // sent percent-encoded.
        uriBuilder.appendQueryParameter("p", query);
        HttpGet httpGet = new HttpGet(uriBuilder.build().toString());

        String body;
        try {
            HttpResponse response = httpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) { // 200以外の場合
                return suggestions;
            }
            body = EntityUtils.toString(response.getEntity());
        } catch (Exception e) {
            return suggestions;
        }

        if (!TextUtils.isEmpty(body)) {
            try {
                JSONObject json = new JSONObject(body);
                // The body must be an object whose Result member is an array; each element is read
                // as a string.
                JSONArray results = json.getJSONArray("Result");
                for (int i = 0; i < results.length(); i++) {
                    String str = results.getString(i);
                    suggestions.add(str);
                }
            } catch (Exception ignored) {
            }
        }
        return suggestions;
    }

    public final synchronized void connect() {
        // Shutting down the old manager closes its pooled connections before a new client replaces
        // it, so repeated connect calls do not pile up managers.
        if (httpClient != null)
            httpClient.getConnectionManager().shutdown();
        httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, schemeRegistry), httpParams);
    }

    public final synchronized void disconnect() {
        // The client stays referenced after shutdown, and a later connect replaces it.
        if (httpClient != null)
            httpClient.getConnectionManager().shutdown();
    }
}
