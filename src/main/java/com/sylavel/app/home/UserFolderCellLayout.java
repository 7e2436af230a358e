/*
 * Places a quick folder page's children at cell positions. On each touch-down it records whether
 * the touch hit an item, without taking the touch stream from its children. Measuring computes
 * each child's pixel place from its column and row, and layout only uses the places stored then.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page of the quick folder: rows of fixed-size cells, the columns spread evenly over the
 * width. Children carry CellLayoutParams(column, row).
 */
public class UserFolderCellLayout extends ViewGroup {
	private final int countX;
	private final int cellWidth;
	private final int cellHeight;
	private boolean touchOnItem;
	private final Rect rect = new Rect();

	public UserFolderCellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		final Resources res = context.getResources();
		countX = res.getInteger(R.integer.config_userfolder_cell_wide_count);
		cellWidth = res.getDimensionPixelSize(R.dimen.userfolder_workspace_cell_width);
		cellHeight = res.getDimensionPixelSize(R.dimen.userfolder_workspace_cell_height);
	}

	/**
	 * @return Whether the last touch-down hit an item.
	 */
	boolean isTouchOnItem() {
		return touchOnItem;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchOnItem = false;
			// Walks from the last-added child, which is drawn on top, and stops at the first
			// visible child whose hit rect holds the point.
			for (int i = getChildCount() - 1; i >= 0 && !touchOnItem; i--) {
				final View child = getChildAt(i);
				child.getHitRect(rect);
				// Adding the scroll offsets moves the touch point into the coordinates the hit
				// rects use.
				touchOnItem = child.getVisibility() == VISIBLE && rect.contains((int) ev.getX() + getScrollX(), (int) ev.getY() + getScrollY());
			}
		}
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		// The spare width is split into one gap per column, never below zero. For width 320 with 4
		// columns of 64 px: (320 - 256) / 4 = 16, and half of that, 8, is passed as a leading
		// offset.
		final int gap = Math.max(0, (width - countX * cellWidth) / countX);
		for (int i = getChildCount() - 1; i >= 0; i--) {
			final View child = getChildAt(i);
			final CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
			lp.computePosition(cellWidth, cellHeight, gap, 0, gap / 2, 0);
			child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			final View child = getChildAt(i);
			final CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
			// Uses the pixelX, pixelY, width and height stored by computePosition in onMeasure, so
			// it relies on measure having run.
			child.layout(lp.pixelX, lp.pixelY, lp.pixelX + lp.width, lp.pixelY + lp.height);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof CellLayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// A child added without params lands in column 0, row 0.
		return new CellLayoutParams(0, 0);
	}
}
