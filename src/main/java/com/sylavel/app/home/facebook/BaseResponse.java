package com.sylavel.app.home.facebook;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Reading helpers for Graph API replies.
 */
public class BaseResponse {
   /**
    * Returns null when the key is absent or null.
    */
   protected static String readString(JSONObject object, String key) {
      return object.isNull(key) ? null : object.optString(key);
   }

   /**
    * Returns 0 when the key is absent.
    */
   protected static int readCount(JSONObject object, String key) {
      return object.optInt(key);
   }

   /**
    * Shows a Graph time such as "2012-05-01T12:34:56+0000" as "2012-05-01 21:34" in the phone's
    * time zone. Null stays null, and text in another form is returned as it is.
    */
   protected static String formatTime(String time) {
      if (time == null) {
         return null;
      }
      try {
         return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
                 .format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(time));
      } catch (ParseException e) {
         return time;
      }
   }
}
