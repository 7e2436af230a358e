/*
 * Wraps a Facebook SDK session for the home activity. login restores a saved token or runs the SDK
 * authorize dialog, loadFeed requests the news feed asynchronously, and logout clears both the
 * stored and the in-memory session. The token and its expiry persist in the "facebook-credentials"
 * preferences: they are written after a successful login and cleared on logout or when loadFeed
 * finds the session invalid. attach must run before login, logout or loadFeed. Login and logout
 * results go to the attached listener, while feed results go only to the status listener,
 * delivered on the handler's thread. onActivityResult must be forwarded so the SDK can finish
 * authorization.
 */
package com.sylavel.app.home.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.io.IOException;
import java.net.MalformedURLException;

// Facebook 管理类
public final class FacebookManager {
   /**
    * Permissions requested from the authorize dialog.
    */
   private static final String[] permissions = {
           "publish_stream", "offline_access", "read_stream"
   };

   /**
    * Writes a null token and zero expiry instead of removing the keys, which login then reads back
    * as no saved session. Returns commit's success flag.
    */
   private static boolean clearSavedCredentials(Context context) {
      SharedPreferences.Editor editor = context.getSharedPreferences("facebook-credentials", 0).edit();
      editor.putString("access_token", null);
      editor.putLong("expires_in", 0);
      if (!editor.commit()) return false;
      return true;
   }

   // 存储Facebook
   public static boolean saveCredentials(Facebook facebook, Context context) {
      // Called by LoginDialogListener.onComplete after the SDK has set the new token and expiry on
      // the session.
      SharedPreferences.Editor editor = context.getSharedPreferences("facebook-credentials", 0).edit();
      editor.putString("access_token", facebook.getAccessToken());
      editor.putLong("expires_in", facebook.getAccessExpires());
      if (!editor.commit()) return false;
      return true;
   }

   Activity activity;

   Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");

   FacebookCallback listener;

   /**
    * Bound to the looper of the thread that constructs the manager, so feed notifications run on
    * that thread.
    */
   Handler handler = new Handler();

   /**
    * Receives feed results only; login and logout results go to listener.
    */
   FacebookCallback statusListener;

   /**
    * Saved credentials are cleared before the SDK logout. onLogout still runs if the SDK call
    * throws one of the caught exceptions.
    */
   public final void logout() {
      FacebookManager.clearSavedCredentials(this.activity);
      try {
         this.facebook.logout(this.activity);
      } catch (MalformedURLException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      } catch (IllegalArgumentException e) {
         e.printStackTrace();
      }
      if (this.listener != null) {
         this.listener.onLogout();
      }
   }

   public final void onActivityResult(int requestCode, int responseCode, Intent data) {
      this.facebook.authorizeCallback(requestCode, responseCode, data);
   }

   /**
    * homeActivity must implement FacebookCallback or the cast throws ClassCastException.
    */
   public final void attach(Activity homeActivity) {
      activity = homeActivity;
      listener = (FacebookCallback) homeActivity;
   }

   public final void attachStatusListener(Activity homeActivity) {
      statusListener = (FacebookCallback) homeActivity;
   }

   public final boolean isLoggedIn() {

      return this.facebook.isSessionValid();
   }

   // Facebook Login
   public final void login() {
      Facebook facebook = this.facebook;
      // Restores the saved token first, so a session that is still valid skips the dialog and
      // reports success at once.
      SharedPreferences preferences = activity.getSharedPreferences("facebook-credentials", 0);
      facebook.setAccessToken(preferences.getString("access_token", null));
      facebook.setAccessExpires(preferences.getLong("expires_in", 0));

      // Without a valid restored token the SDK authorize flow starts, and its outcome arrives in
      // LoginDialogListener.
      if (!facebook.isSessionValid() && !this.facebook.isSessionValid()) {
         this.facebook.authorize(activity, permissions, new LoginDialogListener(this));
      } else {
         if (listener != null) {
            listener.onResult(true, "onComplete!");
         }
      }
   }

   /**
    * An invalid session wipes the saved credentials and restarts login instead of sending a
    * request. Nothing here requests the feed again after login, so the caller must call loadFeed
    * again.
    */
   public final void loadFeed() {
      Log.v("FaceBook_Test", "meHome me/home");
      Facebook tempFacebook = this.facebook;
      if (!tempFacebook.isSessionValid()) {
         FacebookManager.clearSavedCredentials(this.activity);
         login();
      } else {
         AsyncFacebookRunner asyncFacebookRunner = new AsyncFacebookRunner(tempFacebook);
         Bundle params = new Bundle();
         params.putString("created_time", "created_time");
         // Asks the me/home graph path for at most 12 entries. The reply arrives in
         // FeedRequestListener on the SDK's worker thread.
         params.putString("limit", "12");
         asyncFacebookRunner.request("me/home", params, new FeedRequestListener(this));
      }
   }
}
