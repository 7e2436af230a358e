package jp.co.weltalin.android.ycommonwidget;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Delays load requests on a worker thread and keeps only the latest one per cache group.
 */
public final class CachedLoader extends CacheController {
  protected Handler handler;

  public CachedLoader(Context context) {
    super(context);
    Handler.Callback callback = new LoadMessageCallback(this);
    // This handler runs on workerThread's looper, so LoadMessageCallback executes there rather
    // than on the caller's thread.
    handler = new Handler(workerThread.getLooper(), callback);
  }

  public final void requestLoad(String url, String cacheGroup,
      int cacheExpires, int wait) {
    // A still-waiting request for the same group is dropped. Handler matches obj by reference, so
    // the same String instance must be passed each time.
    handler.removeMessages(0, cacheGroup);
    Message message = handler.obtainMessage(0, cacheGroup);
    Bundle data = new Bundle();
    data.putString("Url", url);
    data.putString("CacheGroup", cacheGroup);
    data.putInt("OverTime", cacheExpires);
    data.putInt("Flags", 0);
    message.setData(data);
    // wait is in milliseconds. For example, 500 delays the load half a second, and a repeat call
    // within that time replaces it.
    handler.sendMessageDelayed(message, wait);
  }

  /**
   * Drops the waiting request of one group and its cached data, so a failed or stale entry is
   * fetched anew by the next load instead of being served from the cache again.
   */
  public final void cancel(String cacheGroup) {
    handler.removeMessages(0, cacheGroup);
    fileCache.clear(cacheGroup);
  }

  /** Deletes the cached data of one group. */
  public final void removeCache(String cacheGroup) {
    fileCache.clear(cacheGroup);
  }

  /**
   * Drops waiting requests for every group, not just one, and then clears the cache.
   */
  public final void cancelLoad() {
    handler.removeMessages(0);
    clearCache();
  }

  /**
   * No active network, or any exception while checking, counts as offline.
   */
  public final boolean isNetworkAvailable() {
    boolean connected = false;
    try {
      ConnectivityManager service = (ConnectivityManager) context
          .getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = service.getActiveNetworkInfo();
      if (info == null) {
        connected = false;
      } else {
        connected = info.isConnected();
      }
    } catch (Exception e) {
      e.printStackTrace();
      connected = false;
    }
    return connected;
  }
}
