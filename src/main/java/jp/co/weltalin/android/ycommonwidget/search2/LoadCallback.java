package jp.co.weltalin.android.ycommonwidget.search2;

/**
 * リクエストを投げた時のコールバックを定義したインタフェース
 */
public interface LoadCallback {
    /*
     * リクエストがキャンセルされた時
     */
    public abstract void onCancel(Request request);

    /*
     * リクエストの実体。結果をLoadCallbackのimplementに返す
     */
    public abstract boolean doInBackground(Request request);


    /*
     * リクエスト成功時
     */
    public abstract void onSuccess(Request request);
}
