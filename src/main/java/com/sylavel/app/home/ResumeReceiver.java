/*
 * Broadcast receiver that logs every intent it gets and closes all launcher popups, whatever the
 * action; which broadcasts arrive depends on where it is registered.
 */
package com.sylavel.app.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class ResumeReceiver extends BroadcastReceiver {
	final MLauncher launcher;
	
	ResumeReceiver(MLauncher launcher) {
		this.launcher = launcher;
	}

	public final void onReceive(Context context, Intent intent) {
		Log.i( this.getClass().getName(), "onReceive() < -----------------------------------------------------" );
		launcher.dismissAllPopups();
	}
}
