/*
 * Receives the outcome of the feed request on the SDK's worker thread and posts a Runnable to the
 * manager's handler for each outcome, so the callbacks run on the handler's thread. On success it
 * parses the body into a FeedResponse before posting. Each error type posts its own notifier, and
 * each notifier reports a null feed.
 */
package com.sylavel.app.home.facebook;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

final class FeedRequestListener implements AsyncFacebookRunner.RequestListener {
   final FacebookManager owner;

   FeedRequestListener(FacebookManager facebookManager) {
      owner = facebookManager;
   }

   @Override
   public final void onComplete(String response, Object state) {
      // Parsing runs here, off the handler thread. A body that fails partway still yields a
      // FeedResponse holding the posts parsed before the failure.
      FeedResponse mFeedResponse = new FeedResponse(response);
      owner.handler.post(new NotifyFeedLoaded(this, mFeedResponse, response));
   }

   @Override
   public final void onFacebookError(FacebookError facebookError, Object state) {
      // The state argument passed back by the runner is ignored in every callback.
      owner.handler.post(new NotifyFacebookError(this, facebookError.getMessage()));
   }

   @Override
   public final void onFileNotFoundException(FileNotFoundException ffe, Object state) {
      owner.handler.post(new NotifyFileNotFound(this, ffe.getMessage()));
   }

   @Override
   public final void onIOException(IOException ioe, Object state) {
      owner.handler.post(new NotifyIoError(this, ioe.getMessage()));
   }

   @Override
   public final void onMalformedURLException(MalformedURLException me, Object state) {
      owner.handler.post(new NotifyMalformedUrl(this, me.getMessage()));
   }
}
