/*
 * Lays child pages side by side, each exactly the pager's size, and scrolls horizontally between
 * them. A swipe that passes the touch slop is intercepted, followed in onTouchEvent and settled by
 * snapToPage. During a held drag, the drag controller, whose hot-zone rect onLayout sets, turns
 * pages through onEdgeLeft and onEdgeRight. snapToPage animates through the Scroller, and
 * computeScroll steps it each frame. setAdapter has to run before addIcon for icons to become drop
 * targets, and release undoes that registration.
 */
package com.sylavel.app.home.FolderZone;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.sylavel.app.home.AllAppsScreen;
import com.sylavel.app.home.CellLayoutParams;
import com.sylavel.app.home.DragController;
import com.sylavel.app.home.ScrollListener;

/**
 * Pager of the folder zone: FolderZoneCellLayout pages side by side, changed by a swipe or by a
 * drag held at the zone's edge (the zone is the drag controller's second hot zone).
 */
public class FolderZoneWorkspace extends ViewGroup implements ScrollListener {
	private final Scroller scroller;
	private final int touchSlop;
	private DragController dragController;
	private AllAppsScreen screen;
	private int currentPage;
	private float downX;
	private boolean swiping;

	public FolderZoneWorkspace(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(DragController dragController) {
		this.dragController = dragController;
	}

	public void setScreen(AllAppsScreen screen) {
		this.screen = screen;
	}

	/**
	 * Puts an icon at column x, row y of the given page.
	 */
	public void addIcon(FolderZoneIcon icon, int page, int x, int y) {
		((ViewGroup) getChildAt(page)).addView(icon, -1, new CellLayoutParams(x, y));
		// A shortcut dropped on the icon goes into its folder.
		if (dragController != null) {
			dragController.addTarget(icon);
		}
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int page) {
		// Clamped to valid pages: with no pages the upper bound is -1, and the result falls back
		// to 0. Before layout getWidth is 0, so onLayout redoes the scroll.
		currentPage = Math.max(0, Math.min(page, getChildCount() - 1));
		scrollTo(currentPage * getWidth(), 0);
	}

	public void resetScroll() {
		scroller.forceFinished(true);
		scrollTo(0, 0);
	}

	public void stopAnimations() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			final ViewGroup page = (ViewGroup) getChildAt(i);
			for (int j = page.getChildCount() - 1; j >= 0; j--) {
				page.getChildAt(j).clearAnimation();
			}
		}
	}

	public void release() {
		stopAnimations();
		for (int p = 0; dragController != null && p < getChildCount(); p++) {
			final ViewGroup page = (ViewGroup) getChildAt(p);
			for (int i = 0; i < page.getChildCount(); i++) {
				// Expects each page to hold only icons added by addIcon, since anything else fails
				// this cast.
				dragController.removeTarget((FolderZoneIcon) page.getChildAt(i));
			}
		}
		removeAllViews();
		if (dragController != null) {
			// Clears the rect that onLayout handed over, so a later drag no longer turns these
			// pages.
			dragController.setDeleteZone(null);
		}
		screen = null;
	}

	private void snapToPage(int page) {
		currentPage = Math.max(0, Math.min(page, getChildCount() - 1));
		// Animates over 300 ms from the current scroll to the page's offset. With width 480,
		// scroll 600 and page 1, it moves by -120.
		scroller.startScroll(getScrollX(), 0, currentPage * getWidth() - getScrollX(), 0, 300);
		invalidate();
	}

	@Override
	public void onEdgeLeft() {
		snapToPage(currentPage - 1);
	}

	@Override
	public void onEdgeRight() {
		snapToPage(currentPage + 1);
	}

	@Override
	public void onDragOutside() {
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			// Requests another frame while the Scroller still runs.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			// Each touch-down starts the decision afresh. Once a move passes the slop, true is
			// returned and the rest of the gesture goes to onTouchEvent.
			swiping = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
			swiping = true;
		}
		return swiping;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Positive when the finger moved left, toward the next page.
		final int dx = (int) (downX - ev.getX());
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			scrollTo(currentPage * getWidth() + dx, 0);
			break;
		// With width 480, dx 130 passes 120 and turns the page forward, while dx 100 snaps back to
		// the current page.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A swipe over a quarter of the width turns the page.
			snapToPage(currentPage + (dx > getWidth() / 4 ? 1 : dx < -getWidth() / 4 ? -1 : 0));
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		final int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Skipped while a snap animates, since jumping here would cut the animation short.
		if (scroller.isFinished()) {
			scrollTo(currentPage * width, 0);
		}
		// The zone's screen area lets a held drag turn its pages (DragController directions 3, 4).
		if (dragController != null && getVisibility() == View.VISIBLE) {
			final int[] location = new int[2];
			// Screen coordinates, so the rect matches where the zone sits on the display.
			getLocationOnScreen(location);
			dragController.setDeleteZone(new RectF(location[0], location[1], location[0] + width, location[1] + b - t));
		}
	}
}
