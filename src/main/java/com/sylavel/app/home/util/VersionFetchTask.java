/*
 * Downloads a web page on a background thread and reads a version string from its HTML.
 * doInBackground calls fetchUrl, which leaves the response stream in a field. It then calls
 * parseSoftwareVersion, which reads and closes that stream, and finally shuts down the HTTP
 * client. The success flag, and the version kept in fetchedVersion, reach onPostExecute on the UI
 * thread. That method forwards the version only when the fetch succeeded and the context is a
 * PreferenceSettings.
 */
package com.sylavel.app.home.util;

import app.intmap.parser.HtmlDocument;
import app.intmap.parser.HtmlNode;

import android.content.Context;
import android.os.AsyncTask;

import com.sylavel.app.home.PreferenceSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The page is fetched and its version extracted in the background. onPostExecute then hands it to a
 * PreferenceSettings context.
 */
public final class VersionFetchTask extends AsyncTask<Object, Object, Object> {
	/**
	 * Response body left open by fetchUrl for parseSoftwareVersion; set to null once closed.
	 */
	private InputStream stream;
	private final Context context;
	private HttpClient client;
	private String fetchedVersion;



	public VersionFetchTask(Context context) {
		this.context = context;
	}

	/**
	 * params[0] is the URL. Any URI, protocol or I/O failure returns false, leaving the stream
	 * unset.
	 */
	private final Boolean fetchUrl(String... params) {

		this.client = new DefaultHttpClient();

		try {
			HttpParams httpParams = client.getParams();

			// Both connecting and waiting for data give up after 5000 ms, raising an IOException
			// that is caught below.
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
			HttpConnectionParams.setSoTimeout(httpParams, 5000);

			HttpGet m = new HttpGet();
			m.setURI(new URI(params[0]));
			HttpResponse aResponse = client.execute(m);
			HttpEntity aEntity = aResponse.getEntity();
			this.stream = aEntity.getContent();

		} catch (URISyntaxException e) {
			e.printStackTrace();
			return false;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	// Reads the text of the first <dd itemprop="softwareVersion"> element of the downloaded page.
	private final String parseSoftwareVersion() {
		if (stream != null) {
			try {
				HtmlDocument document = new HtmlDocument(
						new InputStreamReader(stream, "UTF-8"));
				Iterator<HtmlNode> ddIterator = document.getElementsByTag("dd").iterator();
				while (ddIterator.hasNext()) {
					HtmlNode dd = ddIterator.next();
					String itemprop_value = dd.getAttribute("itemprop");
					if (itemprop_value != null
							&& itemprop_value.equals("softwareVersion")) {
						// Only the first matching element counts; the finally block still closes
						// the stream on this return.
						return dd.getFirstChild().getText().toString();
					}
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				try {
					stream.close();
					stream = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Null when there is no stream, no matching element, or a read error.
		return null;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		Boolean fetched = fetchUrl((String[]) params);
		try {
			if (fetched) {
				fetchedVersion = parseSoftwareVersion();
			}
		} finally {
			// Runs even if parsing throws, releasing the connection.
			client.getConnectionManager().shutdown();
		}
		return fetched;
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
		if (client != null) {
			// doInBackground has shut the connection manager down already; shutting it down again
			// is harmless. Dropping the client also stops onPostExecute-related use of it.
			client.getConnectionManager().shutdown();
			client = null;
		}
	}

	@Override
	protected final void onPostExecute(Object v) {
		super.onPostExecute((Boolean) v);
		Boolean result = (Boolean) v;
		// fetchedVersion may be null here when the page had no matching element.
		if (result) {
			// The response body was read in doInBackground, not here on the UI thread.
			String version = fetchedVersion;
			if (context instanceof PreferenceSettings) {
				((PreferenceSettings) context).onVersionChecked(version);
			}
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}
}
