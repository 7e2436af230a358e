package com.sylavel.app.home.facebook;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Holds the latest feed for the content page. The feed is also serialized to the file set by
 * setDataPath, so a new process reads it back.
 */
public final class FacebookHelper {
   private static String dataPath;

   private static FeedResponse feed;

   private FacebookHelper() {
   }

   public static synchronized void setDataPath(String path) {
      dataPath = path;
   }

   public static synchronized void setFeed(FeedResponse response) {
      feed = response;
      try (FileOutputStream fileOut = new FileOutputStream(dataPath);
           ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
         out.writeObject(response);
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * The feed set last, or the saved one; null when there is none.
    */
   public static synchronized FeedResponse getFeed() {
      if (feed == null && dataPath != null && new File(dataPath).exists()) {
         try (FileInputStream fileIn = new FileInputStream(dataPath);
              ObjectInputStream in = new ObjectInputStream(fileIn)) {
            feed = (FeedResponse) in.readObject();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      return feed;
   }
}
