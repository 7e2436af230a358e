/*
 * Layout parameters for a child on a cell grid; computePosition turns the cell position and span
 * into a pixel position and size.
 */
package com.sylavel.app.home;

public final class CellLayoutParams extends android.view.ViewGroup.MarginLayoutParams {
	public int cellX;
	public int cellY;
	public int spanX;
	public int spanY;
	public boolean dropped;
	public int pixelX;
	public int pixelY;
	boolean occupied;
	public boolean fixed;
	
	/**
	 * 생성자
	 * @param x		Cell X좌표
	 * @param y		Cell Y좌표	
	 */
	public CellLayoutParams(int x, int y) {
		// -1 is MATCH_PARENT for both sizes until computePosition sets real ones.
		super(-1, -1);
		cellX = x;
		cellY = y;
		spanX = 1;
		spanY = 1;
	}

	public CellLayoutParams(int x, int y, int hSpan, int vSpan) {
		this(x, y);
		spanX = hSpan;
		spanY = vSpan;
	}

	/**
	 * 포지션 계산
	 * @param cellWidth
	 * @param cellHeight
	 * @param widthGap
	 * @param heightGap
	 * @param hStartPadding
	 * @param vStartPadding
	 */
	public final void computePosition(int cellWidth, int cellHeight, int widthGap, int heightGap, int hStartPadding,
			int vStartPadding) {
		int spanX = this.spanX;
		int spanY = this.spanY;
		int cellX = this.cellX;
		int cellY = this.cellY;
		// Size covers every spanned cell plus the gaps between them, minus margins; e.g. spanX 2,
		// cellWidth 100, widthGap 10 and no margins give width 210.
		int width = spanX * cellWidth + (spanX - 1) * widthGap - leftMargin - rightMargin;
		int height = spanY * cellHeight + (spanY - 1) * heightGap - topMargin - bottomMargin;
		// With the same numbers, padding 5 and cellX 2, the left edge is 5 + 2 * 110 = 225.
		int x = hStartPadding + leftMargin + cellX * (cellWidth + widthGap);
		int y = vStartPadding + topMargin + cellY * (cellHeight + heightGap);
		this.width = width;
		this.height = height;
		pixelX = x;
		pixelY = y;
	}
}
