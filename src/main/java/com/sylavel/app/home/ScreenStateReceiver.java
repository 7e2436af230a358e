/*
 * Reacts to screen off, screen on, user present and battery changed broadcasts. It updates the
 * application's screenMode and shake detection, and notifies the content activity that matches
 * pendingCount: portrait for 0, landscape for 1. Other actions are ignored.
 */
package com.sylavel.app.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sylavel.app.home.content.LandscapeModeActivity;
import com.sylavel.app.home.content.PortraitModeActivity;

final class ScreenStateReceiver extends BroadcastReceiver {
	final MLauncher launcher;
	
	ScreenStateReceiver(MLauncher launcher) { this.launcher = launcher; }

	public final void onReceive(Context arg0, Intent intent) {
		PortraitModeActivity portraitActivity = launcher.app.getPortraitActivity();
		LandscapeModeActivity landscapeActivity = launcher.app.getLandscapeActivity();
		String action = intent.getAction();
		
		if ( action.equals(Intent.ACTION_SCREEN_OFF) ) {
			launcher.app.stopShakeDetection();
			launcher.app.screenMode = 0;
			
			// Portrait content is reset on every screen off, while landscape content is reset only
			// when pendingCount is 1.
			if ( portraitActivity != null )
				portraitActivity.resetContent();
			
			if ( landscapeActivity != null && launcher.app.getPendingCount() == 1 )
				landscapeActivity.resetContent();
		} else if ( action.equals(Intent.ACTION_SCREEN_ON) ) {
			launcher.app.startShakeDetection();
			// A screen turned on behind the keyguard keeps screenMode 0, and only an unlocked
			// screen sets 1; USER_PRESENT sets 1 after unlocking.
			boolean locked = launcher.keyguardManager.inKeyguardRestrictedInputMode();
			if ( locked )
				launcher.app.screenMode = 0;
			else
				launcher.app.screenMode = 1;
			
			if ( portraitActivity != null && launcher.app.getPendingCount() == 0 )
				portraitActivity.onScreenStateChanged(locked);
			
			if ( landscapeActivity != null && launcher.app.getPendingCount() == 1 )
				landscapeActivity.onScreenStateChanged(locked);
		} else if ( action.equals(Intent.ACTION_USER_PRESENT) ) {
        	launcher.app.screenMode = 1;

        	// Portrait is told about the wallpaper when pendingCount is 0. It is also told when
        	// the count is nonzero but the theme's orientation flag isn't 1, since no landscape
        	// screen takes over then.
        	if ( portraitActivity != null ) {
        		if ( launcher.app.getPendingCount() == 0 ) {
        			portraitActivity.onWallpaperChanged();
        		} else if ( launcher.app.themeManager.getOrientationFlag() != 1 ) {
        			portraitActivity.onWallpaperChanged();
        		}
        	}
        	
        	if ( landscapeActivity != null && launcher.app.getPendingCount() == 1 )
        		landscapeActivity.onWallpaperChanged();
        } else if ( action.equals(Intent.ACTION_BATTERY_CHANGED) ) {
        	// The raw "level" extra is stored without scaling and defaults to 0 when absent; for
        	// example, a level of 57 makes mode 57.
        	int mode = intent.getIntExtra("level", 0);
        	launcher.app.mode = mode;
        }
	}
}
