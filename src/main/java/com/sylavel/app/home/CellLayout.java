/*
 * Places child views on a grid whose cell size onMeasure derives from the view's size, the cell
 * counts and the long-axis paddings. onLayout then puts each child at the pixel box its
 * CellLayoutParams hold. Vacancy searches build an [x][y] occupancy grid from the children's cells
 * and spans. addVacantCells then lists every free rectangle that grows from a chosen top-left
 * cell. Pixel and cell conversions use the cell size from the latest measure, so before the first
 * measure a cell counts as 1 by 1 pixel.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A workspace page: a grid of countX by countY cells below the long-axis start padding. Children
 * carry CellLayoutParams. A touch-down stores the CellLayoutInfo of the touched cell as the tag.
 */
public class CellLayout extends ViewGroup {
	private final int countX;
	private final int countY;
	private final int startPadding;
	private final int endPadding;
	/**
	 * Kept at least 1 so the divisions in pointToCell and findCellForSpan never divide by zero.
	 */
	private int cellWidth = 1;
	private int cellHeight = 1;
	/**
	 * Whether the last touch-down hit a visible child; it is set again on every ACTION_DOWN.
	 */
	private boolean lastDownOccupied;
	private final Rect rect = new Rect();

	public CellLayout(Context context) {
		this(context, null);
	}

	public CellLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CellLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final Resources res = context.getResources();
		countX = res.getInteger(R.integer.config_workspace_cell_wide_count);
		countY = res.getInteger(R.integer.config_workspace_cell_long_count);
		startPadding = res.getDimensionPixelSize(R.dimen.workspace_cell_long_axis_start_padding);
		endPadding = res.getDimensionPixelSize(R.dimen.workspace_cell_long_axis_end_padding);
		setAlwaysDrawnWithCacheEnabled(false);
	}

	/**
	 * Fills info with the vacant areas whose top-left cell is (x, y). occupied is [x][y].
	 */
	static void findVacantCells(CellLayoutInfo info, int x, int y, int xCount, int yCount, boolean[][] occupied) {
		info.clearVacantCells();
		addVacantCells(info, x, y, xCount, yCount, occupied);
	}

	/**
	 * Rows are added downwards one at a time, and each row's free run from x is capped by the
	 * narrower runs above it, so every listed area is free throughout. With xCount 4 and x 1, a
	 * row free at columns 1 to 3 adds widths 1 to 3 with height 1. A next row free only at 1 and 2
	 * adds widths 1 and 2 with height 2, and a row blocked at column 1 stops the search. Results
	 * are appended to info, not cleared.
	 */
	private static void addVacantCells(CellLayoutInfo info, int x, int y, int xCount, int yCount, boolean[][] occupied) {
		// maxX is the end of the free run shared by every row so far.
		int maxX = xCount;
		for (int spanY = 1; y + spanY <= yCount; spanY++) {
			int spanX = 0;
			while (x + spanX < maxX && !occupied[x + spanX][y + spanY - 1]) {
				spanX++;
			}
			if (spanX == 0) {
				break;
			}
			maxX = x + spanX;
			for (int w = 1; w <= spanX; w++) {
				final VacantCell cell = VacantCell.obtain();
				cell.x = x;
				cell.y = y;
				cell.spanX = w;
				cell.spanY = spanY;
				info.vacantCells.add(cell);
			}
		}
	}

	/**
	 * Marks the cells covered by each child except ignoreView; spans that run past the grid edge
	 * are cut at countX and countY.
	 */
	private boolean[][] occupiedGrid(View ignoreView) {
		final boolean[][] occupied = new boolean[countX][countY];
		for (int i = getChildCount() - 1; i >= 0; i--) {
			final View child = getChildAt(i);
			if (child != ignoreView) {
				final CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
				for (int x = lp.cellX; x < lp.cellX + lp.spanX && x < countX; x++) {
					for (int y = lp.cellY; y < lp.cellY + lp.spanY && y < countY; y++) {
						occupied[x][y] = true;
					}
				}
			}
		}
		return occupied;
	}

	private int pageIndex() {
		// The page's position among its parent's children, or 0 when the parent isn't a ViewGroup,
		// for example while detached with no parent.
		return getParent() instanceof ViewGroup ? ((ViewGroup) getParent()).indexOfChild(this) : 0;
	}

	/**
	 * Collects every vacant area of the page. occupiedCells, when given, replaces the children's
	 * occupancy (row-major, y * countX + x).
	 */
	CellLayoutInfo findAllVacantCells(boolean[] occupiedCells, View ignoreView) {
		final boolean[][] occupied = occupiedGrid(ignoreView);
		// The flat array overwrites every cell, so the children's occupancy, and with it
		// ignoreView, then has no effect.
		if (occupiedCells != null) {
			for (int y = 0; y < countY; y++) {
				for (int x = 0; x < countX; x++) {
					occupied[x][y] = occupiedCells[y * countX + x];
				}
			}
		}
		final CellLayoutInfo info = new CellLayoutInfo();
		info.x = -1;
		info.y = -1;
		info.screen = pageIndex();
		for (int y = 0; y < countY; y++) {
			for (int x = 0; x < countX; x++) {
				// Every cell is tried as a top-left, so overlapping areas of all sizes end up in
				// one list.
				addVacantCells(info, x, y, countX, countY, occupied);
			}
		}
		info.occupied = !info.vacantCells.isEmpty();
		return info;
	}

	/**
	 * @return The cell of a vacant spanX by spanY area whose top-left is nearest to the pixel, or
	 *         null when none fits.
	 */
	int[] findNearestVacantArea(int pixelX, int pixelY, int spanX, int spanY, CellLayoutInfo vacant, int[] recycle) {
		final int[] best = recycle != null ? recycle : new int[2];
		double bestDistance = Double.MAX_VALUE;
		// Only areas of exactly the requested span count, and distance is measured to the area's
		// top-left pixel as cellToPoint gives it. With 100 by 120 cells, startPadding 20 and the
		// pixel at (130, 30), cell (1, 0) at (100, 20) lies about 32 away and beats cell (2, 0) at
		// about 71. On a tie the area listed first wins.
		for (VacantCell cell : vacant.vacantCells) {
			if (cell.spanX == spanX && cell.spanY == spanY) {
				final double distance = Math.hypot(cell.x * cellWidth - pixelX, startPadding + cell.y * cellHeight - pixelY);
				if (distance < bestDistance) {
					bestDistance = distance;
					best[0] = cell.x;
					best[1] = cell.y;
				}
			}
		}
		// recycle is written only on a match, so a null result leaves its contents unchanged.
		return bestDistance == Double.MAX_VALUE ? null : best;
	}

	/**
	 * @return Top-left pixel of the cell.
	 */
	int[] cellToPoint(int x, int y) {
		return new int[] { x * cellWidth, startPadding + y * cellHeight };
	}

	/**
	 * Cell under the pixel, clamped to the grid.
	 */
	void pointToCell(int x, int y, int[] result) {
		// Integer division, then clamping. With cellWidth 100 and countX 4, x 350 gives column 3,
		// and x 450 is clamped to 3 as well. Points above startPadding map to row 0.
		result[0] = Math.max(0, Math.min(x / cellWidth, countX - 1));
		result[1] = Math.max(0, Math.min((y - startPadding) / cellHeight, countY - 1));
	}

	/**
	 * @return Spans that hold a widget of the given minimal pixel size.
	 */
	int[] findCellForSpan(int width, int height) {
		// Rounds up: a 150-pixel-wide widget with 100-pixel cells needs (150 + 99) / 100 = 2
		// columns. Results are kept between 1 and the grid count.
		return new int[] { Math.max(1, Math.min((width + cellWidth - 1) / cellWidth, countX)),
				Math.max(1, Math.min((height + cellHeight - 1) / cellHeight, countY)) };
	}

	void onDragChild(View child) {
		((CellLayoutParams) child.getLayoutParams()).dropped = false;
	}

	void onDropChild(View child, int[] targetXY) {
		if (child != null && targetXY != null) {
			final CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
			// The new cell takes effect at the next measure, when computePosition turns it into
			// pixels; requestLayout brings that measure about.
			lp.cellX = targetXY[0];
			lp.cellY = targetXY[1];
			lp.dropped = true;
			child.requestLayout();
		}
	}

	void onDropAborted(View child) {
		if (child != null) {
			((CellLayoutParams) child.getLayoutParams()).dropped = true;
			child.requestLayout();
		}
	}

	boolean lastDownOnOccupiedCell() {
		return lastDownOccupied;
	}

	int getCountX() {
		return countX;
	}

	int getCountY() {
		return countY;
	}

	/**
	 * @return Occupancy of the cells, row-major (y * countX + x).
	 */
	boolean[] getOccupiedCells() {
		final boolean[][] occupied = occupiedGrid(null);
		final boolean[] flat = new boolean[countX * countY];
		for (int y = 0; y < countY; y++) {
			for (int x = 0; x < countX; x++) {
				flat[y * countX + x] = occupied[x][y];
			}
		}
		return flat;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Adding the scroll offsets turns the event point into content coordinates, which hit
			// rects and pointToCell both use.
			final int x = (int) ev.getX() + getScrollX();
			final int y = (int) ev.getY() + getScrollY();
			final CellLayoutInfo info = new CellLayoutInfo();
			info.screen = pageIndex();
			// Walks from the last-added child, which is drawn on top, and stops at the first
			// visible child whose hit rect contains the point.
			for (int i = getChildCount() - 1; i >= 0 && info.view == null; i--) {
				final View child = getChildAt(i);
				if (child.getVisibility() == VISIBLE) {
					child.getHitRect(rect);
					if (rect.contains(x, y)) {
						final CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
						info.view = child;
						info.x = lp.cellX;
						info.y = lp.cellY;
						info.spanX = lp.spanX;
						info.spanY = lp.spanY;
						info.occupied = true;
					}
				}
			}
			lastDownOccupied = info.view != null;
			if (info.view == null) {
				// An empty spot is described as the 1 by 1 cell under the finger, and the page's
				// flat occupancy is handed to markOccupied.
				final int[] cell = new int[2];
				pointToCell(x, y, cell);
				info.x = cell[0];
				info.y = cell[1];
				info.spanX = 1;
				info.spanY = 1;
				info.markOccupied(getOccupiedCells(), countX, countY);
				info.occupied = !info.vacantCells.isEmpty();
			}
			setTag(info);
		}
		// Never intercepts: the tag is only recorded, and the touch still reaches the children.
		return false;
	}

	@Override
	public void cancelLongPress() {
		super.cancelLongPress();
		for (int i = getChildCount() - 1; i >= 0; i--) {
			getChildAt(i).cancelLongPress();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		// For example, width 480 over 4 columns gives 120-pixel cells, and height 800 with
		// paddings 20 and 60 over 4 rows gives 180-pixel cells.
		cellWidth = Math.max(1, width / countX);
		cellHeight = Math.max(1, (height - startPadding - endPadding) / countY);
		for (int i = getChildCount() - 1; i >= 0; i--) {
			final View child = getChildAt(i);
			final CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
			// Each child, GONE ones included, is measured exactly to the width and height its
			// params hold after computePosition; onLayout then reads those along with pixelX and
			// pixelY.
			lp.computePosition(cellWidth, cellHeight, 0, 0, 0, startPadding);
			child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				final CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
				child.layout(lp.pixelX, lp.pixelY, lp.pixelX + lp.width, lp.pixelY + lp.height);
			}
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof CellLayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// Default, converted and XML params alike become cell (0, 0). checkLayoutParams rejects
		// every other type, so addView converts them.
		return new CellLayoutParams(0, 0);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new CellLayoutParams(0, 0);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new CellLayoutParams(0, 0);
	}

	@Override
	public void setChildrenDrawnWithCacheEnabled(boolean enabled) {
		super.setChildrenDrawnWithCacheEnabled(enabled);
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}
}
