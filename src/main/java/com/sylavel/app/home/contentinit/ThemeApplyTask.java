/*
 * Re-reads themes into the ThemeManager on a background thread. It waits until the owner's load
 * task stops running, then marks the owner busy, imports either the given id list or every theme,
 * refills entries from the database, and marks the owner idle again.
 */
package com.sylavel.app.home.contentinit;

import android.os.AsyncTask;
import android.util.Log;

final class ThemeApplyTask extends AsyncTask<String, Void, Boolean> {
	final ThemeManager owner;
	
	ThemeApplyTask(ThemeManager owner) {
		super();
		this.owner = owner;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Polls every 10 ms so an apply never overlaps the first load. A load task that is PENDING
		// or FINISHED ends the wait at once.
		while( owner.loadTask.getStatus() == Status.RUNNING ){
			try{
				Thread.sleep( 10 );
			}catch( InterruptedException e ) { e.printStackTrace(); }
		}
		
		owner.status = ThemeManager.STATUS_BUSY;
		ExternalInitializer ti = new ExternalInitializer( owner.context );
		// execute(null) arrives here as a one-element array holding null, so a null mid takes the
		// full reload branch.
		if ( params != null && params[0] != null ){
			Log.i("themelog","mids : "+params[0].toString());
			ti.parseIdList( params[0].toString() );
			owner.loadFromDatabase();
		}
		else{
			ti.reload();
			owner.loadFromDatabase();
		}
		owner.status = ThemeManager.STATUS_IDLE;
		
		return true;
	}

}
