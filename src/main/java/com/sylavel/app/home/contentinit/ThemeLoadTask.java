/*
 * Performs the first full theme load in the background. It runs the download, my-skin and external
 * initializers in that order, each only if needed, then registers the stored rows through
 * loadFromDatabase and sets the owner's status to idle.
 */
package com.sylavel.app.home.contentinit;

import android.os.AsyncTask;

final class ThemeLoadTask extends AsyncTask<Void, Integer, Boolean> {
	final ThemeManager owner;
	
	ThemeLoadTask( ThemeManager owner ){
		this.owner = owner;
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		DownloadInitializer si = new DownloadInitializer( owner.context );
		si.initializeIfNeeded();
		
		MySkinInitializer ms = new MySkinInitializer( owner.context );
		ms.initializeIfNeeded();
		
		ExternalInitializer ti = new ExternalInitializer( owner.context );
		ti.initializeIfNeeded();
		
		 // Reading the database after all three initializers lets rows they stored be registered
		 // in the same pass.
		 this.owner.loadFromDatabase();
		
		this.owner.status = ThemeManager.STATUS_IDLE;
		if ( this.owner.listener != null ){
			ThemeListener current = owner.listener;
		}
		
		return true;
	}

}
