/*
 * Refreshes the activity's list when a message with what 1000 arrives; other codes, and 1000
 * before the adapter exists, are ignored.
 */
package com.sylavel.app.home;

import android.os.Handler;
import android.os.Message;

final class VideoListHandler extends Handler {
	final VideoListActivity activity;

	VideoListHandler(VideoListActivity videolistactivity) {
		activity = videolistactivity;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 1000:
			if (activity.adapter != null) {
				activity.adapter.notifyDataSetChanged();
			}
			break;
		}
	}
}
