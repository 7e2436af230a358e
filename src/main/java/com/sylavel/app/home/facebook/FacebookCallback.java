/*
 * Callbacks through which FacebookManager reports login results, logout and loaded feeds to an
 * attached activity; a null feed means the load failed.
 */
package com.sylavel.app.home.facebook;

public interface FacebookCallback {
   public void onResult(boolean isSuccess, String msg);
   void onLogout();
   void onFeedLoaded(FeedResponse response);
}
