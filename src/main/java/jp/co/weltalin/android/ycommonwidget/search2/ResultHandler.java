/*
 * Delivers cancellations of pending requests from RequestQueue to their listeners on the handler's
 * thread.
 */
package jp.co.weltalin.android.ycommonwidget.search2;

import android.os.Handler;
import android.os.Message;

/**
 * Requestの結果をハンドリングするためのクラス
 */
final class ResultHandler extends Handler {
    final RequestQueue queue;

    ResultHandler(RequestQueue requestqueue) {
        queue = requestqueue;
    }

    /**
     * キャンセルされたリクエストをリスナーに通知
     */
    @Override
    public final void handleMessage(Message message) {
        // Expects message.obj to be the cancelled Request; the what field is ignored.
        final Request request = (Request) message.obj;
        request.getListener().onCancel(request);
    }
}
