/*
 * Fetches recommended background images for the gallery's selected category and language from a
 * JSON service and hands them to the gallery. doInBackground posts a form-encoded request to the
 * URL given to execute, unwraps the nested msp.contents reply into RemoteImage items kept in a
 * private list, and returns whether any arrived. Back on the UI thread, onPostExecute replaces the
 * gallery's items with that list only if the reply was parsed as far as its total count, then
 * either applies the items or shows the empty state. Cancellation only recycles the gallery's
 * items.
 */
package com.sylavel.app.shake;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RecommendFetchTask extends AsyncTask<String, Void, Boolean> {
	final ContentHotGallery gallery;
	private final List<RemoteImage> fetchedItems = new ArrayList<RemoteImage>();
	private boolean itemsFetched;

	private RecommendFetchTask(ContentHotGallery gallery) {
		this.gallery = gallery;
	}

	/**
	 * The byte argument is ignored; this only delegates to the private constructor.
	 */
	RecommendFetchTask(ContentHotGallery gallery, byte unused) {
		this(gallery);
	}

	/**
	 * Only urls[0] is used as the endpoint.
	 */
	private Boolean requestRecommendBacks(String... urls) {
		HttpURLConnection connection = null;
		InputStream stream = null;
		OutputStream outputStream = null;
		try {
			connection = (HttpURLConnection) new URL(
					urls[0]).openConnection();
			connection.setConnectTimeout(10000);
			connection.setDefaultUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("content-type",
					"application/x-www-form-urlencoded");

			outputStream = connection.getOutputStream();
			PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(outputStream,
					"UTF-8"));

			// Both values are spliced unquoted into the JSON below, so each must already be a
			// valid JSON value.
			String ncd = gallery.language;
			String category = ContentHotGallery.categories[gallery.position];

			StringBuffer sb = new StringBuffer();
			sb.append("method=json&");
			sb.append("userid=1&");

			sb.append("req=");
			// The req field asks the getRecommandBackList service for page 1 with a list count of
			// 10, passing category and ncd as named parameters.
			sb.append("{\"msp\":{\"header\":{\"client\":\"\",\"device\":"
					+ "{\"dvid\":103,\"firmware\":\"0.1.555\",\"model\":\"UNIT-1"
					+ "\",\"screen\":3,\"oid\":1001}},\"params\":{\"pub\":{\"sid"
					+ "\":\"CM0001\",\"servicename\":\"getRecommandBackList\",\"wid\":"
					+ "\"\",\"wversion\":\"\",\"requestname\":\"\",\"listcount\":10,\"c"
					+ "urrpageno\":1},\"parameter\":[{\"@name\":\"category\",\"$\":"
					+ category + "},{\"@name\":\"ncd\",\"$\":");
			sb.append(ncd).append("}]}}}");

			printWriter.write(sb.toString());
			printWriter.flush();
			stream = connection.getInputStream();

			StringWriter writer = new StringWriter();
			char[] buff = new char[1024];
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					stream, "UTF-8"));
			int read;
			while ((read = reader.read(buff)) != -1) {
				writer.write(buff, 0, read);
			}
			// The reply is unwrapped in steps: the top object, then its msp field, then its
			// contents field, each re-parsed from its string form.
			JSONObject jsonObject = new JSONObject(writer.toString());
			jsonObject = new JSONObject(jsonObject.getString("msp"));
			jsonObject = new JSONObject(jsonObject.getString("contents"));

			int totalCount = Integer.parseInt(jsonObject
					.getString("@totalcount"));
			itemsFetched = true;
			// The item count chooses the parse: 0 returns false with no items, 1 reads a single
			// object, and any larger count reads an array, e.g. @totalcount "3" adds three
			// RemoteImage entries.
			if (totalCount == 0) {
				return false;
			} else if (totalCount == 1) {
				// a single result comes as an object instead of an array
				jsonObject = new JSONObject(
						jsonObject
								.getString("com.sylavel.mpt.vo.contentsMarket.RecommandBackContent"));

				String mid = jsonObject.getString("mid");
				String imgUrl = jsonObject.getString("imgUrl");
				String recommendType = jsonObject.getString("recommendType");

				// Each item is tagged with the cache path belonging to the gallery's current
				// position.
				fetchedItems.add(new RemoteImage(
						gallery.cachePaths[gallery.position], mid, imgUrl,
						recommendType));
			} else {
				JSONArray jsonArray = new JSONArray(
						jsonObject
								.getString("com.sylavel.mpt.vo.contentsMarket.RecommandBackContent"));

				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					jsonObject = jsonArray.getJSONObject(i);

					String mid = jsonObject.getString("mid");
					String imgUrl = jsonObject.getString("imgUrl");
					String recommendType = jsonObject
							.getString("recommendType");

					fetchedItems.add(new RemoteImage(
							gallery.cachePaths[gallery.position], mid, imgUrl,
							recommendType));
				}
			}
			return true;
		} catch (JSONException e2) {
			e2.printStackTrace();
			return false;
		} catch (Exception e3) {
			e3.printStackTrace();
			return false;
		} finally {
			// Runs on every exit path; closeStream ignores null streams, so closing works even if
			// the request failed before a stream was opened.
			closeStream(outputStream);
			closeStream(stream);
			connection.disconnect();
		}
	}

	/**
	 * Closes the argument only if it is an InputStream or OutputStream; any other type or null is
	 * ignored, and close failures are printed rather than thrown.
	 */
	private static void closeStream(Object stream) {
		if (stream != null) {
			if (stream instanceof InputStream) {
				try {
					((InputStream) stream).close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (stream instanceof OutputStream) {
				try {
					((OutputStream) stream).close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected final Boolean doInBackground(String... urls) {
		return requestRecommendBacks(urls);
	}

	/**
	 * A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the gallery's items are
	 * recycled here.
	 */
	@Override
	protected final void onCancelled() {
		gallery.recycleItems();
		super.onCancelled();
	}

	@Override
	protected final void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// Old items are replaced only when the total count was read; otherwise the gallery keeps
		// what it already had.
		if (itemsFetched) {
			gallery.recycleItems();
			gallery.items.addAll(fetchedItems);
		}
		// result is true only when the count was at least one and every item parsed; otherwise the
		// gallery shows its empty state.
		if (result)
			gallery.applyItems();
		else
			gallery.showEmptyState();
	}
}
