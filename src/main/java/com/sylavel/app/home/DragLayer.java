/*
 * Routes this layer's touch handling and unhandled focus moves to a DragController, and treats key
 * events as handled while a drag is running. setDragController has to be called before input
 * arrives, because every override reads dragController without a null check.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A ViewGroup that coordinates dragging across its descendants
 */
public class DragLayer extends FrameLayout {

	DragController dragController;

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setDragController(DragController controller) {
		dragController = controller;
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		// While a drag is running, every key event is reported as handled and never reaches child
		// views. Otherwise keys go through normal FrameLayout dispatch.
		return dragController.isDragging() || super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchUnhandledMove(final View focused, final int direction) {
		return dragController.dispatchMove(focused, direction);
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		return dragController.onInterceptTouch(ev);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		return dragController.onTouchEvent(event);
	}
}
