/*
 * Performs one blocking HTTP GET for a LoadTask and returns the response body stream, or null.
 * fetch records the status code for the task to copy into its Request. It also flips running,
 * which RequestQueue reads through the task to tell whether a URL is in flight. A connection that
 * yields no usable response is put back on the task's queue, guarded by the static
 * LoadTask.failedUrls list.
 */
package jp.co.weltalin.android.ycommonwidget.search2;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * データのダウンロードクラス
 */
final class Downloader {
	/** このダウンローダを使用するタスク */
	final LoadTask task;

    /** 接続中のHttpURLConnection */
    HttpURLConnection connection;

    /** レスポンスコード */
    int responseCode;

    /** 読み込み中の場合はtrue */
    boolean running;

    /**
     * インスタンス初期化
     * @param loadtask このダウンローダを使用するタスク
     */
    Downloader(LoadTask loadtask) {
        task = loadtask;
        responseCode = 0;
        running = false;
    }

    /**
     * URLを指定し実際に読み込む。
     * 接続に失敗した場合は一度だけキューに再登録する。
     * @param url リクエストURL
     * @return 読み込んだデータのInputStream
     */
    final InputStream fetch(String url) {
        boolean failed = false;
        InputStream stream = null;
        // Reset so that a null URL or a thrown exception leaves 0 rather than the previous call's
        // code.
        responseCode = 0;

        if (!TextUtils.isEmpty(url)) {
            try {
                running = true;
                final URL url1 = new URL(url);
                connection = (HttpURLConnection)url1.openConnection();
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                connection.connect();

                int responseCode = this.responseCode = connection.getResponseCode();
                if (responseCode == 200) {
                    // Bodies of 0x300000 (3,145,728) bytes or more are not opened and give null
                    // without a retry; an unknown length (-1) passes.
                    if (connection.getContentLength() < 0x300000) {
                    	stream = connection.getInputStream();
                        if (stream == null) {
                            failed = true;
                        }
                    }
                } else if (responseCode == -1) {
                    failed = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                stream = null;
            } catch (Exception e) {
                e.printStackTrace();
                stream = null;
            }
            running = false;
            // Only a -1 status or a null body stream sets failed; exceptions do not, so they never
            // retry. A URL already in failedUrls is not queued again, and the list is emptied once
            // it holds more than 10 entries.
            if (failed && stream == null && !LoadTask.failedUrls.contains(url)) {
                if (LoadTask.failedUrls.size() > 10) {
                    LoadTask.failedUrls.clear();
                }
                LoadTask.failedUrls.add(url);
                if (task.request != null) {
                    task.queue.add(url, task.request.getListener(), task.request.getTag());
                }
            }
        }
        return stream;
    }
}
