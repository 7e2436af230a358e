/*
 * Posts one event's JSON to the configured URL as a UTF-8 form with userid, req and method fields,
 * using the configured timeout for both connect and read. The response body is joined line by line
 * and parsed as JSON. It counts as delivered only when its result code equals the literal "00000".
 * Any exception, including an unparseable body or a missing code, yields false; the reader is
 * closed and the connection manager shut down either way.
 */
package app.stats;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

final class StatsSender {
	public static boolean send(String httpBody) {
		HttpPost httpPost = new HttpPost(StatsConfig.url);
		BufferedReader reader = null;
		HttpClient httpClient = null;
		try {
			List<NameValuePair> formparams = new Vector<NameValuePair>(); 
			formparams.add(new BasicNameValuePair("userid", "1"));
			formparams.add(new BasicNameValuePair("req", httpBody));
			formparams.add(new BasicNameValuePair("method", "json"));
			httpPost.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));

			int timeoutConnection = StatsConfig.timeout;
			httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParams,	timeoutConnection);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse == null) {
				System.out.println("Statistics::requestEvent - response is null");
					return false;
			}
			JSONObject response = null;
			reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
			StringBuffer sb = new StringBuffer();

			// The loop's update step prints each line after it is appended, and line breaks are
			// dropped when the lines are joined.
			for (String line = ""; (line = reader.readLine()) != null; System.out.println("Statistics::requestEvent - response -> "
							+ line))
				sb.append(line);

			response = new JSONObject(sb.toString());

			if (StatsRequestBuilder.getResultCode(response).equals("00000"))
				return true;
			else {
				System.out
						.println("Statistics::requestEvent - response is fail");
				return false;
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(reader);
			// A new client is built on each call, so shutting down its manager here releases that
			// call's connections.
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
		return false;
	}
}
