/*
 * Parses a Graph API feed reply into a list of Post objects, each with its author, text, picture,
 * timestamps, comments and likes. The constructor does all the work; parseComments and parseLikes
 * fill one post's lists using readString, readCount and formatTime from BaseResponse. A parse
 * error in the main loop stops it, and posts keeps the entries added so far. An error inside one
 * post's comments or likes only cuts that list short.
 */
package com.sylavel.app.home.facebook;

import android.util.Log;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FeedResponse extends BaseResponse implements Serializable {
   /**
    * Holds only posts that have a message or a picture, in the order of the data array.
    */
   public ArrayList<Post> posts = new ArrayList<Post>();

   public FeedResponse(String str) {
      this.posts = new ArrayList<Post>();
      try {
         // A FacebookError or a missing data array ends parsing before any post is added.
         JSONObject object = Util.parseJson(str);
         JSONArray array = object.getJSONArray("data");
         int length = array.length();
         for (int i = 0; i < length; i++) {
            object = array.getJSONObject(i);
            Post newPost = new Post(this);
            newPost.id = readString(object, "id");
            newPost.id = object.getString("id");
            newPost.type = readString(object, "type");
            newPost.message = readString(object, "message");
            newPost.picture = readString(object, "picture");
            // Rewrites an _s.jpg or _q.jpg suffix to _n.jpg; for example abc_s.jpg becomes
            // abc_n.jpg. Other URLs stay unchanged.
            if (newPost.picture != null) {
               newPost.picture = newPost.picture.replace("_s.jpg", "_n.jpg");
               newPost.picture = newPost.picture.replace("_q.jpg", "_n.jpg");
            }
            newPost.story = readString(object, "story");
            // getString throws when created_time or updated_time is missing, and that aborts all
            // remaining posts.
            newPost.createdTime = formatTime(object.getString("created_time"));
            newPost.updatedTime = formatTime(object.getString("updated_time"));
            // A missing from object also throws JSONException and ends the loop.
            JSONObject fromObject = (JSONObject) object.get("from");
            newPost.fromId = readString(fromObject, "id");
            newPost.fromName = readString(fromObject, "name");
            // Runs after every field has been read, so a post with neither message nor picture is
            // skipped, but its reads can still have thrown.
            if (!object.has("message") && !object.has("picture")) {
               continue;
            }
            // Reached only for posts that have a picture. When such a post has no message, its
            // story becomes the text.
            if (!object.has("message") && object.has("story")) {
               newPost.message = readString(object, "story");
               String status_type = readString(object, "status_type");
               if (status_type != null && status_type.equals("added_photos")) {
               }
            }
            // Comments and likes are parsed in their own try blocks, so their errors never drop
            // the post itself.
            if (object.has("comments")) {
               parseComments(newPost, object);
            }
            if (object.has("likes")) {
               parseLikes(newPost, object);
            }
            // Avatar URL built from the author's id.
            newPost.profilePicture = "http://graph.facebook.com/" + newPost.fromId + "/picture";
            this.posts.add(newPost);
         }
         Log.v("FaceBook_Test", "arraylength:" + length + ", mList.size:" + this.posts.size());
         return;
      } catch (FacebookError fe) {
         fe.printStackTrace();
      } catch (JSONException je) {
         je.printStackTrace();
      }
   }

   private void parseComments(Post post, JSONObject object) {
      try {
         JSONObject commentObject = (JSONObject) object.get("comments");
         // The count field is stored separately from the data array, so commentCount can differ
         // from comments.size().
         post.commentCount = readCount(commentObject, "count");
         JSONArray commentsArray = commentObject.getJSONArray("data");
         int commentLength = commentsArray.length();
         Log.v("FaceBook_Test", "xxxxx likesArrayLength : " + commentLength);
         for (int commentCounter = 0; commentCounter < commentLength; commentCounter++) {
            JSONObject likeObject = (JSONObject) commentsArray.get(commentCounter);
            Comment newComment = new Comment(this);
            newComment.message = readString(likeObject, "message");
            Log.v("FaceBook_Test", "xxxx message : " + newComment.message);
            newComment.createdTime = formatTime(readString(likeObject, "created_time"));
            JSONObject fromObject = (JSONObject) likeObject.get("from");
            newComment.fromId = readString(fromObject, "id");
            newComment.fromName = readString(fromObject, "name");
            post.comments.add(newComment);
         }
      } catch (FacebookError fe) {
         fe.printStackTrace();
      } catch (JSONException je) {
         je.printStackTrace();
      }
   }

   private void parseLikes(Post post, JSONObject object) {
      try {
         JSONObject likesObject = (JSONObject) object.get("likes");
         JSONArray likesArray = likesObject.getJSONArray("data");
         int likeLength = likesArray.length();
         for (int likerCounter = 0; likerCounter < likeLength; likerCounter++) {
            JSONObject likeObject = (JSONObject) likesArray.get(likerCounter);
            Like newLiker = new Like(this);
            newLiker.id = readString(likeObject, "id");
            // Reads the same array element again for the name, so id and name always come from one
            // entry.
            newLiker.name = readString((JSONObject) likesArray.get(likerCounter), "name");
            post.likes.add(newLiker);
         }
      } catch (FacebookError fe) {
         fe.printStackTrace();
      } catch (JSONException je) {
         je.printStackTrace();
      }
   }
}
