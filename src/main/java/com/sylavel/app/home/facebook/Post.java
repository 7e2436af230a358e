package com.sylavel.app.home.facebook;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A single post of the feed, filled by FeedResponse. Serializing it also serializes the
 * FeedResponse it holds.
 */
public final class Post implements Serializable {
   public String id;

   public String type;

   public String message;

   public String picture;

   public String story;

   public String createdTime;

   public String updatedTime;

   public String fromId;

   public String fromName;

   public String profilePicture;

   public int commentCount;

   public ArrayList<Comment> comments = new ArrayList<Comment>();

   public ArrayList<Like> likes = new ArrayList<Like>();

   public Post(FeedResponse feedResponse) {
      owner = feedResponse;
   }

   final FeedResponse owner;
}
