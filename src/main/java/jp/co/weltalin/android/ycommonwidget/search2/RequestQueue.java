/*
 * Runs up to three Requests at once as LoadTasks and holds the rest in a FIFO pending list. That
 * list is drained whenever a task finishes or is cancelled. A URL already being fetched is not
 * started twice. Cancelled pending requests are reported through a Handler, so their onCancel
 * arrives later on the handler's thread. Running tasks report through LoadTask.onCancelled
 * instead.
 */
package jp.co.weltalin.android.ycommonwidget.search2;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Requestを実行するクラス。同時実行と、未実行のRequestを保持するキューがある
 */
public final class RequestQueue {
    public static boolean enabled = false;

    /** 実行中のタスク */
    private final ArrayList<LoadTask> running;

    /**
     * Static, so every RequestQueue instance shares one pending list while each keeps its own
     * running list; cancelAll on one queue drops the other queues' waiting requests too.
     */
    private static final LinkedList<Request> pending = new LinkedList<Request>();

    /** 結果ハンドリング用クラス */
    final Handler handler = new ResultHandler(this);

    /**
     * コンストラクタ。メンバ変数の初期化
     */
    public RequestQueue() {
        running = new ArrayList<LoadTask>();
    }

    /**
     * リクエストを実行する
     * @param request 検索リクエスト情報
     */
    private void startRequest(Request request) {

        /*
         * 既に同じ要求が実行されていた場合は何もしない
         */
        if (isRunning(request.getName())) {
            return;
        }

        // Added before execute, so the slot count in add and dispatchPending already includes it.
        final LoadTask task = new LoadTask(this);
        running.add(task);
        if (!task.isCancelled()) {
            request.getListener();
        }
        task.execute(new Request[]{request});
    }

    /**
     * 既に実行中のリクエストであるかを判定
     * @param url リクエストURL
     * @return (boolean) 既に実行中か否か
     */
    private boolean isRunning(String url) {
        boolean b = false;
        for (int i = 0; i < running.size(); i++) {
            final LoadTask task = running.get(i);
            if (task.isConnected() && task.getRequest().getName().equals(url)) {
                b = true;
                break;
            }
        }
        return b;
    }

    /**
     * キューのリクエストを全てキャンセル
     */
    public final void cancelAll() {
        Request request;

        final ListIterator<Request> iterator = pending.listIterator(0);
        Message message;
        while (iterator.hasNext()) {
            request = iterator.next();
            message = this.handler.obtainMessage(0, request);
            this.handler.sendMessage(message);
            iterator.remove();
        }

        // Each cancel(true) later runs LoadTask.onCancelled, which calls removeTask and
        // dispatchPending on the now-empty lists.
        for (int i = 0; i < running.size(); i++) {
            running.get(i).cancel(true);
        }
        pending.clear();
        running.clear();
    }

    /**
     * URLを条件にリクエストをキャンセルする
     * @param url キャンセルするリクエストのURL
     */
    public final void cancel(String url) {
        Request request;

        final ListIterator<Request> iterator = pending.listIterator(0);
        Message message;
        while (iterator.hasNext()) {
            request = iterator.next();
            if (request.getName().equals(url)) {
                message = this.handler.obtainMessage(0, request);
                this.handler.sendMessage(message);
                iterator.remove();
            }
        }

        // Only tasks still downloading are cancelled; a task past its fetch finishes normally.
        for (int i = 0; i < running.size(); i++) {
            final LoadTask task = running.get(i);
            if (task.isConnected() && task.getRequest().getName().equals(url)) {
                task.cancel(true);
            }
        }
    }

    /**
     * 現在実行中のリクエストが3つ未満の場合、リクエストを実行し、
     * 3つ以上の場合はキューに追加する。
     * @param url リクエストURL
     * @param listener リクエスト結果取得用インタフェース
     * @param tag リクエスト種別タグ
     */
    public final void add(String url, LoadCallback listener, Object tag) {
        // E.g. with three tasks running, a fourth call is queued and starts from dispatchPending
        // when one of them ends.
        if (running.size() < 3) {
            startRequest(new Request(url, listener, tag));
        } else {
            pending.add(new Request(url, listener, tag));
        }
    }

    /**
     * 指定したタスクを処理中のリクエストから削除する
     * @param task 削除するタスク
     */
    final void removeTask(LoadTask task) {
        running.remove(task);
    }

    /**
     * 未実行のタスクがあれば実行
     */
    final void dispatchPending() {
        while (running.size() < 3 && !pending.isEmpty()) {
            startRequest(pending.remove());
        }
    }

    /**
     * 指定URLのリクエストが待機中または実行中かを判定する
     * @param url リクエストURL
     * @return (boolean) 処理中の場合はtrue
     */
    public final boolean isPending(String url) {
        // Checks waiting requests first, then tasks with a download in progress.
        boolean running = false;
        final ListIterator<Request> iterator = pending.listIterator(0);
        while (iterator.hasNext()) {
            if (iterator.next().getName().equals(url)) {
                running = true;
                break;
            }
        }
        if (!running) {
            running = isRunning(url);
        }
        return running;
    }
}
