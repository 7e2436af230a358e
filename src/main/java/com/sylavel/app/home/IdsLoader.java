/*
 * Runnable base holding the launcher and an ids array; run does nothing here. setIds logs the raw
 * string and splits it on tab characters, so "a\tb" gives two ids.
 */
package com.sylavel.app.home;

import android.util.Log;

class IdsLoader implements Runnable {
	final MLauncher launcher;
	
	protected String[] ids;
	
	IdsLoader(MLauncher launcher) { this.launcher = launcher; }
	
	public void run() {
	}
	
	public final void setIds(String _mids) {
		Log.i("devuser", "mids : " + _mids);
		ids = _mids.split( new Character('\t').toString() );
	}
}
