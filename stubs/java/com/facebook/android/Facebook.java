/*
 * Stand-in for com.facebook.android.Facebook of the old Facebook Android SDK (no registry serves
 * its jar). Sign-in is not rebuilt: authorize completes at once with a local token. Graph
 * requests go over HTTP to graph.facebook.com, which stubs/hosts maps to the local server.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class Facebook {
	public static final String GRAPH_BASE_URL = "http://graph.facebook.com/";

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
		this.appId = appId;
	}

	/** Signs in with a local token that never expires and reports it to the listener. */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		setAccessToken("local-" + appId);
		setAccessExpires(0);
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	/** Nothing is pending, since authorize completes at once. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String logout(Context context) throws MalformedURLException, IOException {
		setAccessToken(null);
		setAccessExpires(0);
		return "true";
	}

	/** GETs a Graph path with the parameters and the access token; returns the body as text. */
	public String request(String graphPath, Bundle parameters) throws MalformedURLException, IOException {
		StringBuilder url = new StringBuilder(GRAPH_BASE_URL).append(graphPath).append("?format=json");
		if (isSessionValid()) {
			parameters.putString("access_token", accessToken);
		}
		for (String key : parameters.keySet()) {
			url.append('&').append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
		try {
			return read(connection.getInputStream());
		} catch (FileNotFoundException e) {
			return read(connection.getErrorStream());
		} finally {
			connection.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public static interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
