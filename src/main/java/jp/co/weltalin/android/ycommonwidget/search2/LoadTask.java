/*
 * Runs one Request on a background thread. It fetches the Request through its Downloader, stores
 * the stream and status code on it, and lets the listener consume the data off the main thread. On
 * finish or cancel it notifies the listener, leaves its RequestQueue and starts pending requests,
 * so the queue keeps filling its free slots.
 */
package jp.co.weltalin.android.ycommonwidget.search2;

import android.os.AsyncTask;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * リクエストをバックグラウンドで実行するタスク
 */
final class LoadTask extends AsyncTask<Object, Object, Object> {
    /**
     * Shared by all tasks; Downloader uses it so that each failing URL is re-queued only once.
     */
    final static ArrayList<String> failedUrls = new ArrayList<String>();
    /** タスクを管理するキュー */
    RequestQueue queue;
    /** ネット接続用クラス */
    private Downloader connection;
    /** 実行中のRequest(URL, LoadCallback, TAG) */
    Request request;
    /** 処理が成功した場合はtrue(初期値= false) */
    private boolean succeeded = false;

    /**
     * インスタンス作成・メンバ変数初期化
     * @param requestqueue タスクを管理するキュー
     */
    LoadTask(RequestQueue requestqueue) {
        queue = requestqueue;
        connection = new Downloader(this);
    }

    final boolean isConnected() {
        return connection.running;
    }

    final Request getRequest() {
        return request;
    }

    @Override
    protected final Object doInBackground(Object... datas) {
        request = ((Request[]) datas)[0];
        final String s = request.getName();
        final InputStream bytes = connection.fetch(s);
        request.stream = bytes;
        request.responseCode = connection.responseCode;
        // The listener's return value decides whether onSuccess fires later on the main thread.
        if (!isCancelled() && request != null && request.getListener() != null) {
            succeeded = request.getListener().doInBackground(request);
        }
        return null;
    }

    @Override
    protected final void onCancelled() {
    	// Clearing running stops isRunning from matching this task; disconnecting closes the open
    	// connection.
    	final Downloader downloader = connection;
		downloader.running = false;
        if (downloader.connection != null) {
        	downloader.connection.disconnect();
        }

        if (request != null && request.getListener() != null) {
            request.getListener().onCancel(request);
        }

        queue.removeTask(this);
        queue.dispatchPending();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        if (!isCancelled() && succeeded && request != null && request.getListener() != null) {
            request.getListener().onSuccess(request);
        }
        queue.removeTask(this);
        queue.dispatchPending();
    }
}
