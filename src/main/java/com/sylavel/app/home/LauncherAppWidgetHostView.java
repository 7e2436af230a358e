/*
 * Widget container that adds long-press detection on top of the widget's own touch handling. On
 * ACTION_DOWN it posts a LongPressChecker after the system long-press timeout, and up or cancel
 * removes it. When the checker performs a long click it sets longPressHandled, and the next
 * intercepted event is then consumed. Failed widgets show the appwidget_error layout.
 */
package com.sylavel.app.home;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class LauncherAppWidgetHostView extends AppWidgetHostView {
	private final LayoutInflater inflater;
    private LongPressChecker longPressChecker;
    boolean longPressHandled;

    public LauncherAppWidgetHostView(Context context) {
        super(context);
        inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    /**
     * Besides the base behaviour, clears the handled flag and removes any pending checker, so a
     * cancelled press can't fire a long click later.
     */
    public final void cancelLongPress() {
        super.cancelLongPress();
        longPressHandled = false;
        if (longPressChecker != null)
            removeCallbacks(longPressChecker);
    }

    // Widened to the package so LongPressChecker can compare attach counts.
    @Override
    protected int getWindowAttachCount() {
        return super.getWindowAttachCount();
    }

    protected final View getErrorView() {
        // attachToRoot is false because the host view adds the returned error view itself.
        return inflater.inflate(R.layout.appwidget_error, this, false);
    }

    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true steals the rest of the gesture from the widget's children after a long
        // click has fired, so the widget doesn't also treat it as a tap.
        if (longPressHandled) {
            longPressHandled = false;
            return true;
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            longPressHandled = false;
            if (longPressChecker == null)
                longPressChecker = new LongPressChecker(this);
            // The attach count is recorded at press time so a checker that fires after the view
            // was detached and reattached is ignored.
            longPressChecker.rememberAttachCount();
            postDelayed(longPressChecker, ViewConfiguration.getLongPressTimeout());
            break;

        default:
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            longPressHandled = false;
            if (longPressChecker != null)
                removeCallbacks(longPressChecker);
            break;
        }
        return false;
    }
}
