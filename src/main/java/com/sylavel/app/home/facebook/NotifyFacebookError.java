/*
 * Runs on the manager's handler after the feed request failed with a Facebook error. It tells the
 * status listener that the load failed by passing a null feed, and does nothing when no status
 * listener is attached.
 */
package com.sylavel.app.home.facebook;

final class NotifyFacebookError implements Runnable {
   final FeedRequestListener owner;

   private final String message;

   NotifyFacebookError(FeedRequestListener feedRequestListener, String message) {
      this.owner = feedRequestListener;
      this.message = message;
   }

   @Override
   public final void run() {
      // statusListener is read when run executes, not when the task was posted, so attaching
      // another one in between redirects the result.
      if (this.owner.owner.statusListener != null) {
         FacebookCallback listener = this.owner.owner.statusListener;
         String message = "FacebookError : " + this.message;
         listener.onFeedLoaded(null);
      }
   }
}
