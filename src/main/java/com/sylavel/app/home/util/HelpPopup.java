/*
 * Shows one-time, full-screen help overlays through one shared instance. Each public show method
 * checks its own key in the "MLauncher_Other" preferences and commits 1 under it. It then has
 * showHelpPopup inflate the help layout over a given background drawable. The zShow flag and
 * shakePopup are shared with HelpPopupTouchListener, which closes the popup when a finger lifts;
 * dismiss closes it from code.
 */
package com.sylavel.app.home.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sylavel.app.home.R;

public final class HelpPopup {
	/**
	 * True while a popup is on screen; it blocks a second popup and tells dismiss there is one to
	 * close.
	 */
	boolean zShow;
	PopupWindow shakePopup;
	public static HelpPopup singleton;
	
    public HelpPopup() {
    	zShow = false;
    }
    
    /**
     * Lazily creates the shared instance on the first call, with no synchronization.
     */
    public static HelpPopup getInstance() {
		if (singleton == null) {
			singleton = new HelpPopup();
		}
		return singleton;
	}

    private void showHelpPopup(Context cxt, int bg) {
    	// Does nothing while a popup is showing, so a help request made in the meantime is
    	// dropped.
    	if(!zShow) {
    		zShow = true;
    		LayoutInflater inflater = (LayoutInflater)cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popup = inflater.inflate(R.layout.help, null);
			popup.setBackgroundDrawable(cxt.getResources().getDrawable(bg));
			// Fills the parent in both directions and is not focusable; touches go to the
			// interceptor set below.
			shakePopup = new PopupWindow(popup, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, false);
			shakePopup.setBackgroundDrawable(new BitmapDrawable());
			shakePopup.setTouchable(true);
			shakePopup.setTouchInterceptor(new HelpPopupTouchListener(this));
			
			shakePopup.showAtLocation(popup, Gravity.CENTER, 0, 0);	
    	}
    }
    
    public final void showTurnDeviceHelp(Context cxt) {
    	// A stored value of -1, the default when the key is absent, means this help has not been
    	// shown. The key is set to 1 before showing, so the help appears at most once while the
    	// preferences keep it.
    	if(cxt.getSharedPreferences("MLauncher_Other", android.content.Context.MODE_PRIVATE).getInt("help_turn_devices", -1) == -1) {
    		cxt.getSharedPreferences("MLauncher_Other", android.content.Context.MODE_PRIVATE).edit().putInt("help_turn_devices", 1).commit();
    		showHelpPopup(cxt, R.drawable.turn_device);
    	}
    }
    
    public final void showWorkspaceHelp(Context cxt) {
    	if(cxt.getSharedPreferences("MLauncher_Other", android.content.Context.MODE_PRIVATE).getInt("help_workspace_previewscreen", -1) == -1) {
    		cxt.getSharedPreferences("MLauncher_Other", android.content.Context.MODE_PRIVATE).edit().putInt("help_workspace_previewscreen", 1).commit();
    		showHelpPopup(cxt, R.drawable.help01);
    	}
    }

    public final boolean isShowing() {
    	return zShow;
    }
    
	public final void dismiss() {
		if (zShow && shakePopup != null) {
			shakePopup.dismiss();
			zShow = false;
		}
	}
	
	public final void showAppListEditHelp(Context cxt) {
    	if(cxt.getSharedPreferences("MLauncher_Other", android.content.Context.MODE_PRIVATE).getInt("help_applist_editmode", -1) == -1) {
    		cxt.getSharedPreferences("MLauncher_Other", android.content.Context.MODE_PRIVATE).edit().putInt("help_applist_editmode", 1).commit();
    		showHelpPopup(cxt, R.drawable.help03);
    	}
    }
	public final void showCreateFolderHelp(Context cxt) {
    	if(cxt.getSharedPreferences("MLauncher_Other", android.content.Context.MODE_PRIVATE).getInt("help_applist_create_folder", -1) == -1) {
    		cxt.getSharedPreferences("MLauncher_Other", android.content.Context.MODE_PRIVATE).edit().putInt("help_applist_create_folder", 1).commit();
    		showHelpPopup(cxt, R.drawable.help04);
    	}
    }
}
