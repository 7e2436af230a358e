/*
 * Polls every 500 ms until the content manager is idle, showing dialog 100 meanwhile when this
 * page is the current tab. Once idle and attached, it resets the page: it drops the adapter,
 * items, selection, thumbnails and any running load task, installs a fresh ShakeGridAdapter and
 * starts a new ShakeLoadTask.
 */
package com.sylavel.app.shake;

import android.os.Handler;

import com.sylavel.app.home.contentinit.ThemeManager;

final class ShakePollRunnable implements Runnable {
   final ShakeCategoryFragment fragment;

   ShakePollRunnable(ShakeCategoryFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void run() {
		if (ContentActivity.contentManager.getStatus() == ThemeManager.STATUS_IDLE) {
	         if(this.fragment.activity.getCurrentTab() == this.fragment.status) {
	            this.fragment.activity.removeDialog(100);
	         }
	
	         // Without an attached activity there is no context for a new adapter, so the reset is
	         // retried in 500 ms.
	         if(this.fragment.getActivity() == null) {
	            this.fragment.handler.postDelayed(this.fragment.pollRunnable, 500L);
	          
		    } else {
		            // Nulled first, so refreshes posted by an old task skip the adapter being
		            // replaced.
		            this.fragment.adapter = null;
		            this.fragment.clearItems();
		            this.fragment.clearSelected();
		            this.fragment.releaseThumbnails();
		            this.fragment.cancelLoadTask();
		            this.fragment.adapter = new ShakeGridAdapter(this.fragment,this.fragment.getActivity());
		            this.fragment.grid.setAdapter(this.fragment.adapter);
		            this.fragment.loadTask = new ShakeLoadTask(this.fragment, (byte)0);
		            this.fragment.loadTask.execute(new Void[0]);
		        }
		    } else {
		        if (this.fragment.activity.getCurrentTab() == this.fragment.status) {
		               this.fragment.activity.showDialog(100);
		         } 
		         
		       	Handler handler = this.fragment.handler;
		        Runnable pollRunnable = this.fragment.pollRunnable;
		        handler.postDelayed(pollRunnable, 500L);
		}

}
}
