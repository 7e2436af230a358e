/*
 * Worker-thread job that CacheController.load queues when a cached copy is to be used. It reads
 * the bytes for the key pair from the controller's file cache. If a listener is set, it wraps them
 * in a one-element list and posts a BytesDeliverTask to the main handler, so the listener is
 * called on the main thread.
 */
package jp.co.weltalin.android.ycommonwidget;

import java.util.ArrayList;
import java.util.List;

final class BytesLoadTask implements Runnable {

    /**
     * インスタンス
     */
    final CacheController parent;

    /**
     * キー値
     */
    private final String key;

    /**
     * サブキー値
     */
    private final String subKey;

    /**
     * フラグ
     */
    private final int flags;

    /**
     * コンストラクタ<br>
     * 
     * @param parent {@link CacheController}
     * @param key key
     * @param subKey subKey
     * @param flags flags
     */
    BytesLoadTask(CacheController parent, String key, String subKey, int flags) {
        this.parent = parent;
        this.key = key;
        this.subKey = subKey;
        this.flags = flags;
    }

    /* (非 Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // A null key or subKey makes the task do nothing, so no result reaches the listener for
        // that request.
        if (key != null && subKey != null) {
            FileCacheStore cacheStore = parent.fileCache;
            byte[] bytes = cacheStore.read(key, subKey);
            if (parent.listener != null) {
                List<byte[]> targetStreams = new ArrayList<byte[]>();
                targetStreams.add(bytes);
                BytesDeliverTask deliverTask =
                        new BytesDeliverTask(this, key, subKey, flags, targetStreams);
                // Posting to mainHandler instead of calling the listener here keeps the callback
                // off the worker thread.
                parent.mainHandler.post(deliverTask);
            }
        }
    }
}
