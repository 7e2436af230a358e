/*
 * An image view that serves as a handle and changes focus navigation and touch handling depending
 * on whether the launcher's all-apps view is open. When ordinary focus search finds nothing and
 * all apps is closed, focus goes to the workspace, which is first told of the unhandled move. In
 * focus mode 1, a downward search stays on this view instead.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class HandleView extends ImageView {

    private MLauncher launcher;
    private int focusMode = 1;

    public HandleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HandleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs,
                StyleableAttrs.toggleAttrs, defStyle, 0);
        // The first entry of toggleAttrs sets the focus mode, which is 1 when the attribute is
        // absent.
        focusMode = array.getInt(0, 1);
        array.recycle();

        setContentDescription(context.getString(R.string.all_apps_button_label));
    }

    @Override
    public View focusSearch(int direction) {
        View result = super.focusSearch(direction);
        if (result == null) {
            // If the launcher is null or all apps is open, the null result is returned unchanged.
            if (launcher != null && !launcher.isAllAppsOpen()) {
                // The workspace receives the move even when a downward search in mode 1 then
                // returns this view instead.
                result = launcher.getWorkspace();
                ((Workspace)result).dispatchUnhandledMove(null, direction);

                // 130 is View.FOCUS_DOWN: keep focus on the handle
                if (focusMode == 1) {
                    if (direction == 130) {
                        result = this;
                    }
                }
            }
        }

        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Refusing ACTION_DOWN while all apps are visible makes this view skip the rest of that
        // gesture.
        if (action == MotionEvent.ACTION_DOWN && launcher != null && launcher.isAllAppsOpen()) {
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }
}
