/*
 * Closes the help popup when the finger lifts and clears its shown flag, reaching HelpPopup's
 * package-private fields directly.
 */
package com.sylavel.app.home.util;

import android.view.MotionEvent;
import android.view.View;

final class HelpPopupTouchListener implements View.OnTouchListener {
	final HelpPopup helpPopup;
	
	HelpPopupTouchListener(HelpPopup helpPopup) {
		this.helpPopup = helpPopup;
	};
			
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		
		boolean flag = false;
		if(event.getAction() == MotionEvent.ACTION_UP) {
			helpPopup.shakePopup.dismiss();
			helpPopup.zShow = false; 
			flag = true;
		}
		
		// Only the up event is reported as consumed.
		return flag;
	}
}
