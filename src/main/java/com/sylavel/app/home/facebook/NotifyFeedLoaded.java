/*
 * Runs on the manager's handler after a successful feed request and hands the parsed FeedResponse
 * to the status listener. It does nothing when no status listener is attached.
 */
package com.sylavel.app.home.facebook;

final class NotifyFeedLoaded implements Runnable {
   final FeedRequestListener owner;

   private final FeedResponse feed;

   private final String message;

   NotifyFeedLoaded(FeedRequestListener feedRequestListener, FeedResponse feedResponse, String message) {
      this.owner = feedRequestListener;
      this.feed = feedResponse;
      this.message = message;
   }

   @Override
   public final void run() {
      // The listener is looked up at run time, so the feed goes to whichever status listener is
      // attached when the handler gets to this task.
      if (this.owner.owner.statusListener != null) {
         FacebookCallback listener = this.owner.owner.statusListener;
         listener.onFeedLoaded(this.feed);
      }
   }
}
