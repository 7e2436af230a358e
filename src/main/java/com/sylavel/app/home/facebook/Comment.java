/*
 * Holds one comment on a feed post, filled in by FeedResponse.parseComments, together with a
 * reference to the response that created it.
 */
package com.sylavel.app.home.facebook;

import java.io.Serializable;

final class Comment implements Serializable {
   public String createdTime;

   public String fromId;

   public String fromName;

   public String message;

   public Comment(FeedResponse feedResponse) {
      owner = feedResponse;
   }

   /**
    * Serialized along with the comment, so the whole FeedResponse travels with it.
    */
   final FeedResponse owner;
}
