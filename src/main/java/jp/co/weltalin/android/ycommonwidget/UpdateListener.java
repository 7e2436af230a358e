/*
 * Single notification with no arguments; the implementer gets no result or error.
 */
package jp.co.weltalin.android.ycommonwidget;

public interface UpdateListener {
    void onDone();
}
