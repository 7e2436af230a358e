/*
 * Redraws the grid for the load task, and skips while the adapter is null during a reset or after
 * destroy.
 */
package com.sylavel.app.shake;

final class ShakeRefreshRunnable implements Runnable {
   final ShakeCategoryFragment fragment;

   ShakeRefreshRunnable(ShakeCategoryFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void run() {
      if(this.fragment.adapter != null) {
         this.fragment.adapter.notifyDataSetChanged();
      }

   }
}
