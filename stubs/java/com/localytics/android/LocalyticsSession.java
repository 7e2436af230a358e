/*
 * Stand-in for com.localytics.android.LocalyticsSession (the Localytics analytics SDK, whose jar
 * no registry serves). Plain: sessions and events are accepted and dropped.
 */
package com.localytics.android;

import android.content.Context;

public class LocalyticsSession {
	public LocalyticsSession(Context context, String appKey) {
	}

	public void open() {
	}

	public void close() {
	}

	public void tagEvent(String event) {
	}

	public void upload() {
	}
}
