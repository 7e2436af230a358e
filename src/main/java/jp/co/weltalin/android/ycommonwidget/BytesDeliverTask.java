/*
 * Runnable that BytesLoadTask posts to the main-thread handler. When it runs, it gives the bytes
 * read from the file cache to the controller's listener with result type 3, reaching that listener
 * through parent.parent.
 */
package jp.co.weltalin.android.ycommonwidget;

import java.util.List;

final class BytesDeliverTask implements Runnable {

    final BytesLoadTask parent;

    private final String key;

    private final String subKey;

    private final int flags;

    /**
     * The one-element list that BytesLoadTask built, holding whatever the cache store's read
     * returned.
     */
    private final List<byte[]> results;

    BytesDeliverTask(BytesLoadTask parent, String key, String subKey, int flags,
            List<byte[]> results) {
        this.parent = parent;
        this.key = key;
        this.subKey = subKey;
        this.flags = flags;
        this.results = results;
    }

    /* (非 Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // 3: キャッシュから読込
        parent.parent.listener.onResult(0, key, subKey, flags, results, 3);
    }
}
