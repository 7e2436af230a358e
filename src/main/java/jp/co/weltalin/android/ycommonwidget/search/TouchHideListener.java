/*
 * Hides the keyboard whenever the suggest list is touched.
 */
package jp.co.weltalin.android.ycommonwidget.search;

import android.view.MotionEvent;
import android.view.View;

final class TouchHideListener implements View.OnTouchListener {
    final SearchController controller;

    TouchHideListener(SearchController controller) {
        this.controller = controller;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        controller.activity.hideKeyboard(v);
        // Returning false leaves the event unconsumed, so the list still scrolls and takes clicks.
        return false;
    }
}
