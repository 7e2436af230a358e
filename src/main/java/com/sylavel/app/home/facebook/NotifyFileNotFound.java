/*
 * Runs on the manager's handler after the feed request raised FileNotFoundException. It reports
 * failure to the status listener as a null feed, and does nothing without one.
 */
package com.sylavel.app.home.facebook;

final class NotifyFileNotFound implements Runnable {
   final FeedRequestListener owner;

   private final String message;

   NotifyFileNotFound(FeedRequestListener feedRequestListener, String message) {
      this.owner = feedRequestListener;
      this.message = message;
   }

   @Override
   public final void run() {
      // Read at run time, so a status listener attached after posting still receives this null
      // feed.
      if (this.owner.owner.statusListener != null) {
         FacebookCallback listener = this.owner.owner.statusListener;
         String message = "FileNotFoundException : " + this.message;
         listener.onFeedLoaded(null);
      }
   }
}
