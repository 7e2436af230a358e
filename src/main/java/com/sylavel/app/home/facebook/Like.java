/*
 * One user who liked a post, filled in by FeedResponse.parseLikes, together with a reference to
 * that response.
 */
package com.sylavel.app.home.facebook;

import java.io.Serializable;

final class Like implements Serializable {
   public String id;

   public String name;

   public Like(FeedResponse feedResponse) {
      owner = feedResponse;
   }

   final FeedResponse owner;
}
