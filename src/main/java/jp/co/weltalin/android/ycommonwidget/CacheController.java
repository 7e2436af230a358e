/*
 * Decides for each request whether to fetch a URL through a RequestQueue, read it from the file
 * cache on a background HandlerThread, or report that nothing is available. Every outcome goes to
 * one CacheListener. load picks a result type from the flags, cache presence and age. Network
 * fetches come back through the LoadCallback methods: doInBackground reads the body and stores it,
 * and onSuccess hands it to the listener. The CacheEntry tag carries key, flags and bytes between
 * those two callbacks.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ycommonwidget.search2.LoadCallback;
import jp.co.weltalin.android.ycommonwidget.search2.Request;
import jp.co.weltalin.android.ycommonwidget.search2.RequestQueue;
import jp.co.weltalin.android.ycommonwidget.search2.StreamUtil;

public class CacheController implements LoadCallback {

    /**
     * ワーカースレッド
     */
    protected HandlerThread workerThread;

    /**
     * リクエストキュー
     */
    private RequestQueue cache = null;

    /**
     * workerスレッド
     */
    protected Handler workerHandler;

    /**
     * mainスレッド
     */
    protected Handler mainHandler;

    /**
     * キャッシュ
     */
    protected FileCacheStore fileCache;

    /**
     * {@link CacheListener}
     */
    CacheListener listener;

    /**
     * {@link Context}
     */
    Context context;

    /**
     * コンストラクタ<br>
     * 
     * @param context {@link Context}
     */
    public CacheController(Context context) {
        this.context = context;

        cache = new RequestQueue();

        fileCache = new FileCacheStore(this.context);

        // The thread must be started before getLooper is used to build workerHandler; it runs at
        // background priority and serves the BytesLoadTask reads.
        workerThread = new HandlerThread("cacheControllerTherad", Process.THREAD_PRIORITY_BACKGROUND);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        // A Handler built without a Looper argument binds to the constructing thread's Looper,
        // which is where BytesDeliverTask callbacks then run.
        mainHandler = new Handler();

    }

    /**
     * リクエスト中止
     */
    public final void shutdown() {
        // Quitting the looper stops the worker thread, so BytesLoadTask posts made afterwards
        // never run; requests already in the RequestQueue are not touched by this call.
        workerThread.getLooper().quit();
    }

    /**
     * 展開
     * 
     * @param url url
     * @param key key
     * @param maxage maxage
     * @param flags flags (1: 常に通信, 2: キャッシュのみ使用, 4: キャッシュに保存しない)
     */
    public final void load(String url, String key, int maxage, int flags) {

        // resultType 1: 通信, 2: キャッシュから読込, 3: キャッシュなし
        int resultType;

        // Flag 1 forces a network fetch; otherwise the cache is consulted. Example: flags=2 with
        // no cached file gives resultType 3, and flags=0, maxage=60 with an expired cached file
        // gives 1.
        if ((flags & 1) == 0) {

            resultType = 1;

            boolean contains = fileCache.exists(url, key);

            if ((flags & 2) != 0) {
                resultType = (contains ? 2 : 3);
            } else if (maxage == 0) {
                // maxage 0 means any cached copy is used regardless of age; only a missing copy
                // triggers a fetch.
                resultType = (contains ? 2 : 1);
            } else {
                if (contains) {
                    resultType = (fileCache.isExpired(url, key, maxage) ? 1
                            : 2);
                } else {
                    resultType = 1;
                }
            }
        } else {
            resultType = 1;
        }

        if (resultType == 1) {
            // A second request for a URL still pending is not queued again; the listener gets an
            // empty list with result type 4 instead.
            if (cache.isPending(url)) {
                // すでに通信中、または未送信のキューがあります
                if (listener != null) {
                    List<byte[]> targetStreams = new ArrayList<byte[]>();
                    listener.onResult(0, url, key, flags, targetStreams, 4);
                }
            } else {
                // 通信中ではないので通信開始
                CacheEntry subContext = new CacheEntry(key, flags);
                // The controller itself is the LoadCallback, so the queue reports back through
                // doInBackground and onSuccess with subContext as the request tag.
                cache.add(url, this, subContext);
            }
        } else if (resultType == 2) {
            // キャッシュのデータを読み込む
            BytesLoadTask task = new BytesLoadTask(this, url, key, flags);
            workerHandler.post(task);
        } else if (resultType == 3) {
            // データがキャッシュにない強制キャッシュモードでは通信しない
            if (listener != null) {
                List<byte[]> targetStreams = new ArrayList<byte[]>();
                // Cache-only mode with no cached copy reports result type 1 with an empty list and
                // makes no network request.
                listener.onResult(0, url, key, flags, targetStreams, 1);
            }
        }
    }

    @Override
    public final void onCancel(Request req) {
        // Cancelled requests produce no listener callback.
        return;
    }

    /**
     * キャッシュされているか返す
     * 
     * @param url uri
     * @return true キャッシュされている場合のみ
     */
    public final boolean isCached(String url) {
        return fileCache.exists(url, null);
    }

    /**
     * メモリのキャッシュをクリア
     */
    public final void clearCache() {
        // Only the RequestQueue is cancelled; this call does not touch the files held by
        // fileCache.
        cache.cancelAll();
    }

    @Override
    public final boolean doInBackground(Request request) {

        InputStream stream = request.getStream();
        CacheEntry subContext = (CacheEntry) request.getTag();
        String key = subContext.key;
        int flags = subContext.flags;
        // The whole body is read here, off the main thread, and kept in the tag so onSuccess can
        // deliver it without reading the stream again.
        byte[] bytes = StreamUtil.readAll(stream);
        subContext.data = bytes;
        boolean cache = request.getResponseCode() == 200;

        // Only HTTP 200 responses are written to disk, and flag 4 suppresses writing even then.
        if (cache && ((flags & 4) == 0)) {
            // A new FileCacheStore is created for the write instead of using the fileCache field.
            FileCacheStore cacheStore = new FileCacheStore(this.context);
            cacheStore.write(request.getName(), key, bytes);
        }

        return true;
    }

    @Override
    public final void onSuccess(Request request) {

        CacheEntry subContext = (CacheEntry) request.getTag();
        String key = subContext.key;
        int flags = subContext.flags;

        if (listener != null) {
            byte[] bytes = subContext.data;
            // A 200 response is reported as result type 2 and anything else as 1; the actual
            // response code is passed along as well.
            boolean cache = request.getResponseCode() == 200;
            List<byte[]> targetStreams = new ArrayList<byte[]>();
            targetStreams.add(bytes);
            // 2: 取得成功, 1: 取得失敗
            listener.onResult(request.getResponseCode(), request.getName(), key, flags,
                    targetStreams, (cache ? 2 : 1));
        }
    }
}
