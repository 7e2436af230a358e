/*
 * Carries one load request's url, group, expiry and flags from the worker callback to the handler
 * that runs it, where run() passes them unchanged to the loader's load.
 */
package jp.co.weltalin.android.ycommonwidget;

final class PostLoadTask implements Runnable {
  private final String cacheGroup;
  private final int cacheExpires;
  private final String url;
  private final int flags;
  final LoadMessageCallback callback;

  PostLoadTask(LoadMessageCallback callback, String url, String cacheGroup, int cacheExpires, int flags) {
    this.callback = callback;
    this.url = url;
    this.cacheGroup = cacheGroup;
    this.cacheExpires = cacheExpires;
    this.flags = flags;
  }

  @Override
  public final void run() {
    callback.loader.load(url, cacheGroup, cacheExpires, flags);
  }
}
