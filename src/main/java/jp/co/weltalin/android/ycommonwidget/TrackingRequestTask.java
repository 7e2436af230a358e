/*
 * Sends one HTTP GET to a tracking URL and discards the response; no result or error is reported
 * back to the caller.
 */
package jp.co.weltalin.android.ycommonwidget;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

final class TrackingRequestTask implements Runnable {

    final TrackingUrlBuilder parent;

    private final String url;

    TrackingRequestTask(TrackingUrlBuilder parent, String url) {
        this.parent = parent;
        this.url = url;
    }

    /* (非 Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {

        HttpGet httpGet = new HttpGet(url);

        DefaultHttpClient httpClient = new DefaultHttpClient();
        final HttpParams httpParams = httpClient.getParams();
        
        // Thirty seconds both for connecting and for each socket read.
        HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
        // Sends the WebView user agent that TrackingUrlBuilder's constructor stored in its static
        // field.
        httpParams.setParameter(CoreProtocolPNames.USER_AGENT, TrackingUrlBuilder.userAgent);
        // Redirects are not followed, so only the tracking host is contacted and the destination
        // after the "*" is never fetched.
        httpParams.setParameter(ClientPNames.HANDLE_REDIRECTS, false);
        try {

            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity entity = httpResponse.getEntity();
            entity.consumeContent();
        } catch (Exception e) {
            // Any failure, including a timeout, aborts the request with nothing logged or
            // reported.
            httpGet.abort();
        }
        // Reached on both paths, so the client each run creates is always shut down.
        httpClient.getConnectionManager().shutdown();
    }
}
