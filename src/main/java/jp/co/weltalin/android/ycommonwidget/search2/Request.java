/*
 * Carries a URL, the LoadCallback to notify and an opaque tag through RequestQueue and LoadTask.
 * LoadTask fills in stream and responseCode after fetching, before the callback's doInBackground
 * reads them.
 */
package jp.co.weltalin.android.ycommonwidget.search2;

import java.io.InputStream;

/**
 * 検索リクエスト情報を保持するクラス
 */
public final class Request {

    /** リクエストURL */
    private String url;
    /** レスポンスのInputStream */
    InputStream stream;
    /**
     * HTTP status copied from Downloader; 0 when the URL was empty or the connection threw before
     * a status was read. stream is null then too, and for any non-200 reply.
     */
    int responseCode;
    /** リクエスト結果取得用インタフェース */
    private LoadCallback listener;
    /** リクエスト種別タグ */
    private Object tag;

    /**
     * データ保持するためのインスタンス作成
     * @param url リクエストURL
     * @param listener リクエスト結果取得用インタフェース
     * @param tag リクエスト種別タグ
     */
    public Request(String url, LoadCallback listener, Object tag) {
        this.url = url;
        this.listener = listener;
        this.tag = tag;
    }

    /**
     * リクエストURL取得
     */
    public final String getName() {
        return this.url;
    }

    /**
     * レスポンスのInputStream取得
     */
    public final InputStream getStream() {
        return stream;
    }

    /**
     * レスポンスコード取得
     */
    public final int getResponseCode() {
        return responseCode;
    }

    /**
     * リクエスト結果取得用インタフェース取得
     */
    public final LoadCallback getListener() {
        return listener;
    }

    /**
     * リクエスト種別タグ取得
     */
    public final Object getTag() {
        return tag;
    }

}
