/*
 * Reads a load request from a message with code 0 on the loader's worker handler, taking the url,
 * group, expiry and flags from its bundle. It checks connectivity there and hands the request to a
 * PostLoadTask posted through the loader's mainHandler. Other codes, and requests missing a url or
 * group, do nothing.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class LoadMessageCallback implements Handler.Callback {
  final CachedLoader loader;

  LoadMessageCallback(CachedLoader cachedloader) {
    loader = cachedloader;
  }

  @Override
  public final boolean handleMessage(Message message) {
    switch (message.what) {
    default:
      return false;

    case 0:
      Bundle data = message.getData();
      String url = data.getString("Url");
      String cacheGroup = data.getString("CacheGroup");
      int cacheExpires = data.getInt("OverTime");
      int flags = data.getInt("Flags");
      if (url != null && cacheGroup != null) {
        // flag 2 marks a load attempted without network connectivity
        if (!loader.isNetworkAvailable()) {
          flags = flags | 2;
        }
        Runnable worker = new PostLoadTask(this, url, cacheGroup, cacheExpires, flags);
        loader.mainHandler.post(worker);
      }
      // Returning false lets the Handler's own handleMessage run too; the load itself is already
      // posted.
      return false;
    }
  }
}
