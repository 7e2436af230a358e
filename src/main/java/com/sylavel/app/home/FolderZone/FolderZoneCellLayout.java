/*
 * A ViewGroup that places its children on a grid whose padding, gap and cell counts come from
 * styled attributes. onMeasure picks an orientation from whichever spec side is larger and derives
 * the cell width and height from it. It then lets each child's CellLayoutParams compute a pixel
 * position and size, and measures the child exactly to that size. onLayout only copies the stored
 * positions. addView requires CellLayoutParams and flags each new child, so that its next measure
 * gives it an id packed from this layout's id and the child's cell coordinates.
 */
package com.sylavel.app.home.FolderZone;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sylavel.app.home.CellLayoutParams;
import com.sylavel.app.home.StyleableAttrs;

public class FolderZoneCellLayout extends ViewGroup
{
	private final int paddingLeft;
	private final int paddingTop;
	private final int paddingRight;
	private final int paddingBottom;
	private final int gapX;
	private final int gapY;
	private final int columns;
	private final int rows;
	private boolean isVertical;
	private int cellWidth;
	private int cellHeight;
	
	public FolderZoneCellLayout(final Context context)
	{
		this(context, null);
	}

	public FolderZoneCellLayout(final Context context, final AttributeSet attrs)
	{
		this(context, attrs, 0);		
	}
	
	public FolderZoneCellLayout(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
		// Read by index from StyleableAttrs.shadowAttrs. Sizes default to 10 px and the grid to 4 by
		// 4.
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.shadowAttrs, defStyle, 0);
		paddingLeft = typedArray.getDimensionPixelSize(0, 10);
		paddingTop = typedArray.getDimensionPixelSize(1, 10);
		paddingRight = typedArray.getDimensionPixelSize(2, 10);
		paddingBottom = typedArray.getDimensionPixelSize(3, 10);
		gapX = typedArray.getDimensionPixelSize(4, 10);
		gapY = typedArray.getDimensionPixelSize(5, 10);
		columns = typedArray.getInt(6, 4);
		rows = typedArray.getInt(7, 4);
		typedArray.recycle();
		setAlwaysDrawnWithCacheEnabled(false);
	}


	/**
	 * Uses lp.pixelX, lp.pixelY, width and height set by onMeasure, so it relies on a prior measure pass.
	 */
	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b)
	{
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			// GONE children are skipped here, although onMeasure still computes and measures them.
			if (child.getVisibility() != GONE) {				
				final CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
				final int childLeft = lp.pixelX;
				final int childTop = lp.pixelY;
				child.layout(childLeft, childTop, childLeft + lp.width, childTop + lp.height);
			}
		}	
	}


	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

		final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		
		if ( (widthSpecMode == MeasureSpec.UNSPECIFIED)
				|| (heightSpecMode == MeasureSpec.UNSPECIFIED) )
		{
			// Both dimensions must be bounded (AT_MOST or EXACTLY), because the cell sizes are cut
			// from the spec sizes.
			throw new RuntimeException("FolderZoneCellLayout cannot have UNSPECIFIED dimensions");
		}

		int columns = this.columns;
		int rows = this.rows;
		int paddingLeft = this.paddingLeft;
		int paddingTop = this.paddingTop;
		int paddingRight = this.paddingRight;
		int paddingBottom = this.paddingBottom;
		int gapX = this.gapX;
		int gapY = this.gapY;

		// A square size counts as horizontal.
		if(heightSpecSize > widthSpecSize) isVertical=true;
		else isVertical=false;

		final int availableWidth;
		final int availableHeight;

		if(isVertical) {
			// Vertical example with all sizes at 10, a 4 by 4 grid and a 400x600 spec:
			// availableHeight is (600-10-10-40)/3 = 180 and availableWidth is 400-10-10-40 = 340.
			// That gives cellWidth 113 and cellHeight 180. rows must be above 1, since the code
			// divides by rows - 1.
			availableHeight = (heightSpecSize 
					- paddingRight - paddingBottom 
					- (rows * paddingTop)) / (rows - 1);

			availableWidth = 
					widthSpecSize  - gapX - gapY 
					- (columns * paddingLeft);

			// With one column or fewer, the cell width becomes 0 instead of dividing by zero.
			if ( (columns -1) > 0) {
				cellWidth = availableWidth / (columns - 1);
			} else {
				cellWidth = 0;
			}
			cellHeight = availableHeight;
		} else {
			// Horizontal example with the same defaults and a 600x400 spec: availableHeight is
			// 400-10-10-40 = 340, so cellHeight is 113, and availableWidth is (600-10-10-40)/3 =
			// 180, which becomes cellWidth.
			availableHeight = 
					heightSpecSize - gapX - gapY 
					- (columns * paddingTop);

			availableWidth = (widthSpecSize 
					- paddingRight - paddingBottom 
					- (rows * paddingLeft)) / (rows - 1);

			if ( (columns -1) > 0) {
				cellHeight = availableHeight / (columns - 1);
			} else {
				cellHeight = 0;
			}

			cellWidth = availableWidth;
		}

		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();

			if (isVertical) {
				// The same six values are passed in both orientations, with gapX and paddingRight
				// trading places.
				lp.computePosition(cellWidth, cellHeight, gapX, paddingRight, paddingLeft, paddingTop);            				
			} else {
				lp.computePosition(cellWidth, cellHeight, paddingRight, gapX, paddingLeft, paddingTop);
			}

			if (lp.fixed) {
				lp.fixed = false;
				// The id is assigned once per added child. For example, layout id 3 and cell (2,1)
				// give (3<<16)|(2<<8)|1 = 197121. Values above 255 keep only their low byte.
				child.setId(((getId() & 0xFF) << 16) | ((lp.cellX & 0xFF) << 8) | (lp.cellY & 0xFF));
			}

			// Children are sized exactly to what computePosition stored in lp.width and lp.height,
			// whatever they would ask for.
			child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
		}

		// Always reports the full spec size, since both modes are bounded at this point.
		setMeasuredDimension(widthSpecSize, heightSpecSize);
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		// Never intercepts, so touches always reach the icons.
		return false;
	}

	@Override
	public void cancelLongPress() {
		super.cancelLongPress();
		// Cancel long press for all children
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			child.cancelLongPress();
		}
	}
	
	@Override
	public void addView(final View child, final int index, final ViewGroup.LayoutParams params)
	{
		// params must be CellLayoutParams, or the cast throws ClassCastException. The flag makes
		// the next onMeasure assign the child's packed id.
		final CellLayoutParams lp = (CellLayoutParams) params;
		lp.fixed = true;
		super.addView(child, index, params);
	}
}
