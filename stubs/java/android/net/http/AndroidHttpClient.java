/*
 * Stand-in for android.net.http.AndroidHttpClient, which the Android jar here lacks: it hands
 * the requests on to httpclient 4.5's DefaultHttpClient, sending the given user agent.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {
	private final DefaultHttpClient client = new DefaultHttpClient();

	private AndroidHttpClient() {
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		AndroidHttpClient instance = new AndroidHttpClient();
		HttpProtocolParams.setUserAgent(instance.client.getParams(), userAgent);
		return instance;
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	public void close() {
		client.getConnectionManager().shutdown();
	}
}
