/*
 * Passes each message this Handler receives to ContentMakeActivity.handleMessage, running it on
 * the looper thread where the handler was created.
 */
package com.sylavel.app.shake;

import android.os.Handler;
import android.os.Message;

final class MakeMessageHandler extends Handler {
	final ContentMakeActivity activity;

	MakeMessageHandler(ContentMakeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		activity.handleMessage(message);
	}
}
