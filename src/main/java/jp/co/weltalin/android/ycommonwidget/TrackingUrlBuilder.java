/*
 * Builds redirect-server URLs for counting and click tracking and sends them without waiting for a
 * reply. The constructor fixes the path prefix from the package name and the browser tag from
 * whether a particular app is installed. It also builds the base URL and caches a WebView user
 * agent in a static field that TrackingRequestTask reads. Each URL ends in "*" followed by the
 * destination: a spacer image for counters, or the caller's URL for clicks.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.Context;
import android.webkit.WebView;

import jp.co.weltalin.android.ycommonwidget.search.SearchUtil;

public final class TrackingUrlBuilder {

    /**
     * Shared by all instances; filled on the first construction and never refreshed.
     */
    static String userAgent = null;

    /**
     * {@link Context}
     */
    private Context appContext;

    /**
     * パッケージ名
     */
    private String packageName = null;

    /**
     * トラッキングプレフィックス
     */
    private String trackingPrefix = null;

    /**
     * ブラウザ
     */
    private String browserSource = null;

    /**
     * URL
     */
    private String baseUrl = null;

    /**
     * コンストラクタ<br>
     * 
     * @param context Context
     */
    public TrackingUrlBuilder(Context context) {
        appContext = context.getApplicationContext();
        trackingPrefix = "ycomwidget";
        packageName = appContext.getPackageName();
        // Only this exact package name switches the prefix to yjwidget; any other package keeps
        // ycomwidget.
        if (packageName.equals("jp.co.weltalin.android.yjwidget")) {
            trackingPrefix = "yjwidget";
        }
        browserSource = "brw";
        // The tag is yja when SearchUtil reports that app installed and brw otherwise; it is fixed
        // for this instance's lifetime.
        if (SearchUtil.isYjtopInstalled(appContext)) {
            browserSource = "yja";
        }
        this.buildBaseUrl();
        // The first construction creates a WebView, which Android expects on the UI thread, so the
        // first instance should be built there.
        getUserAgent(appContext);
    }

    /**
     * User-Agent
     * 
     * @param context Context
     * @return User-Agent
     */
    private synchronized String getUserAgent(Context context) {
        if (userAgent == null) {
            WebView wv = new WebView(context.getApplicationContext());
            userAgent = wv.getSettings().getUserAgentString();
            wv.destroy();
        }
        return userAgent;
    }

    /**
     * URL作成
     * 
     * @return URL
     */
    private String buildBaseUrl() {
        String host = "http://redirect.example";
        String path = "/smartphone/app/android";
        // The result is the host plus /smartphone/app/android/ plus the prefix and a trailing
        // slash, which the builders below rely on when appending.
        String url = host + path + "/" + this.trackingPrefix + "/";
        baseUrl = url;
        return url;
    }

    /**
     * カウンター用URL取得
     * 
     * @param key key
     * @return URL
     */
    public final String buildDailyCountUrl(String key) {
        StringBuilder sb = new StringBuilder();
        sb.append(this.baseUrl);
        sb.append("count/daily/");
        sb.append(key);
        sb.append("/");
        sb.append("*");
        sb.append("http://images.example/i/space.gif");
        return sb.toString();
    }

    /**
     * クリック通知URLを作る。
     * 
     * @param gotoUrl 飛ばしたいURL
     * @param position トラッキングプレフィクス
     * @return戻り遷移型として作られたURL
     */
    public final String buildClickUrl(String gotoUrl, String position) {
        // クリック通知
        String url = this.buildBaseUrl();
        url = url + position + "/";
        url = url + this.browserSource + "/";
        url = url + "*" + gotoUrl;

        return url;
    }

    /**
     * カウンター用URL取得
     * 
     * @param category category
     * @param position position
     * @return URL
     */
    public final String buildCountUrl(String category, String position) {

        StringBuilder sb = new StringBuilder();
        sb.append(this.baseUrl);
        // Same shape as the daily counter, with category and position in place of daily and key.
        sb.append("count/");
        sb.append(category);
        sb.append("/");
        sb.append(position);
        sb.append("/");
        sb.append("*");
        sb.append("http://images.example/i/space.gif");
        return sb.toString();
    }

    /**
     * リクエスト送信
     * 
     * @param url URL
     */
    public final void sendRequest(String url) {
        // Each call starts its own new thread, and the outcome is not reported back.
        Thread thread = new Thread(new TrackingRequestTask(this, url));
        thread.start();

        return;
    }
}
