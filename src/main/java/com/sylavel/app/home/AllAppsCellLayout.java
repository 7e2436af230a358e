/*
 * Lays out one grid page in equal cells: onMeasure divides the padded size by cols and rows, has
 * each child's CellLayoutParams work out its pixel rectangle, and onLayout places children there.
 * Free cells come from an occupancy map rebuilt on every query, leaving out the view passed as
 * ignore and the one set by detachView. A touch down is stored as the tag without taking the
 * event. setGridSize changes the grid at once for cell queries, but cell sizes follow only at the
 * next measure, which initCells requests.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * One page of the all-apps grid: cols x rows cells of equal size, each child placed by its
 * CellLayoutParams. A touch down tags the page with an AllAppsCellLayoutInfo naming the child under it.
 */
public class AllAppsCellLayout extends ViewGroup {
	private int cols = 4;
	private int rows = 4;
	private int cellWidth;
	private int cellHeight;
	private View detached;
	boolean lastDownOnChild;

	public AllAppsCellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setGridSize(int cols, int rows) {
		this.cols = cols;
		this.rows = rows;
	}

	/** Starts the page's cells afresh at the current grid size. */
	public final void initCells() {
		detached = null;
		setTag(null);
		requestLayout();
	}

	/** Pixel top-left of the cell. */
	public final void cellToPoint(int col, int row, int[] out) {
		// With left padding 8 and cellWidth 100, column 2 starts at x 208.
		out[0] = getPaddingLeft() + col * cellWidth;
		out[1] = getPaddingTop() + row * cellHeight;
	}

	public final void setViewCell(View view, int[] cell) {
		CellLayoutParams lp = (CellLayoutParams) view.getLayoutParams();
		lp.cellX = cell[0];
		lp.cellY = cell[1];
		requestLayout();
	}

	/** The view's cell counts as free while it is dragged. */
	public final void detachView(View view) {
		detached = view;
	}

	public final void reattachView(View view) {
		detached = null;
		view.setVisibility(VISIBLE);
		requestLayout();
	}

	private boolean[][] occupied(View ignore) {
		// Indexed [column][row]. Children whose cell lies past the grid, as after the grid
		// shrinks, are skipped so they index nothing.
		boolean[][] occ = new boolean[cols][rows];
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
			if (child == ignore || child == detached || lp.cellX >= cols || lp.cellY >= rows) continue;
			occ[lp.cellX][lp.cellY] = true;
		}
		return occ;
	}

	/** Cell info whose cell is the first free one (span 0 when the page is full). */
	public final AllAppsCellLayoutInfo createCellInfo(View ignore) {
		AllAppsCellLayoutInfo info = new AllAppsCellLayoutInfo();
		info.view = ignore;
		boolean[][] occ = occupied(ignore);
		// Scans row by row; the spanX test stops the outer loop after the inner break. With (0,0)
		// and (1,0) taken the result is (2,0); on a full page the spans stay 0 and the cell stays
		// (0,0).
		for (int y = 0; y < rows && info.spanX == 0; y++) {
			for (int x = 0; x < cols; x++) {
				if (!occ[x][y]) {
					info.cellX = x;
					info.cellY = y;
					info.spanX = info.spanY = 1;
					break;
				}
			}
		}
		return info;
	}

	/** Cell whose top-left is nearest the pixel (x, y), a free one when the page has any. */
	public final int[] findNearestCell(int x, int y, int spanX, int spanY, AllAppsCellLayoutInfo info, int[] recycle) {
		boolean[][] occ = occupied(info == null ? null : info.view);
		int[] best = recycle != null ? recycle : new int[2];
		double bestDistance = Double.MAX_VALUE;
		int[] point = new int[2];
		// Pass 0 tries only cells whose top-left is free; pass 1 runs only when that found nothing
		// and then takes any cell. The loop bounds keep the whole span inside the grid. Ties keep
		// the first cell found: with 100-pixel cells and no padding, (250,120) is 53.9 from both
		// (2,1) and (3,1), so (2,1) is returned.
		for (int pass = 0; pass < 2 && bestDistance == Double.MAX_VALUE; pass++)
		for (int cy = 0; cy + spanY <= rows; cy++) {
			for (int cx = 0; cx + spanX <= cols; cx++) {
				if (pass == 0 && occ[cx][cy]) continue;
				cellToPoint(cx, cy, point);
				double distance = Math.hypot(point[0] - x, point[1] - y);
				if (distance < bestDistance) {
					bestDistance = distance;
					best[0] = cx;
					best[1] = cy;
				}
			}
		}
		return best;
	}

	/** True while any child runs an animation. */
	public final boolean isAnimating() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			Animation a = getChildAt(i).getAnimation();
			// An animation counts only between its start and its end.
			if (a != null && a.hasStarted() && !a.hasEnded()) return true;
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Adding the scroll offsets puts the touch in the same coordinates as the children's
			// hit rectangles.
			int x = (int) ev.getX() + getScrollX();
			int y = (int) ev.getY() + getScrollY();
			AllAppsCellLayoutInfo info = new AllAppsCellLayoutInfo();
			Rect frame = new Rect();
			// Checks the last-drawn child first, so the top one wins where children overlap;
			// hidden children are skipped.
			for (int i = getChildCount() - 1; i >= 0; i--) {
				View child = getChildAt(i);
				if (child.getVisibility() != VISIBLE) continue;
				child.getHitRect(frame);
				if (frame.contains(x, y)) {
					CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
					info.view = child;
					info.cellX = lp.cellX;
					info.cellY = lp.cellY;
					info.spanX = lp.spanX;
					info.spanY = lp.spanY;
					info.occupied = true;
					break;
				}
			}
			lastDownOnChild = info.view != null;
			// On empty space the cell comes from integer division: x 250, left padding 10 and
			// cellWidth 80 give column 3. The size test avoids dividing by zero before the first
			// measure.
			if (!lastDownOnChild && cellWidth > 0 && cellHeight > 0) {
				info.cellX = (x - getPaddingLeft()) / cellWidth;
				info.cellY = (y - getPaddingTop()) / cellHeight;
				info.spanX = info.spanY = 1;
			}
			setTag(info);
		}
		// Always false, so touches still reach the children.
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// An UNSPECIFIED spec gives no size to divide among the cells.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				|| MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			throw new RuntimeException("AllAppsCellLayout cannot have UNSPECIFIED dimensions");
		}
		// Leftover pixels of the division go unused: width 330 with no padding and 4 columns gives
		// 82-pixel cells and 2 spare pixels.
		cellWidth = (width - getPaddingLeft() - getPaddingRight()) / cols;
		cellHeight = (height - getPaddingTop() - getPaddingBottom()) / rows;
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
			// Fills the width, height and pixel position that onLayout reads; each child is then
			// measured at exactly that size.
			lp.computePosition(cellWidth, cellHeight, 0, 0, getPaddingLeft(), getPaddingTop());
			child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			// GONE children are still measured but not placed.
			if (child.getVisibility() == GONE) continue;
			CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
			child.layout(lp.pixelX, lp.pixelY, lp.pixelX + lp.width, lp.pixelY + lp.height);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// The casts to CellLayoutParams throughout this class rely on only those being accepted.
		return p instanceof CellLayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new CellLayoutParams(0, 0);
	}
}
