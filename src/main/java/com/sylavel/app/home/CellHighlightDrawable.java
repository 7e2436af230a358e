/*
 * Singleton drawable that becomes a CellLayout's background while an icon is dragged. It draws
 * crosshairs at every grid corner and, in draw mode 0, a glowing copy of the dragged icon at the
 * cell under the drag. The order of calls is: getInstance, then startDrag to attach to a layout
 * and set the cell size, then setDragView or setDragBitmap to build the image, then moveTo as the
 * drag moves. clearDrag recycles the image and detaches. Cell width and height are shared by
 * moveTo and draw, so both always use the same grid.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class CellHighlightDrawable extends Drawable {
	/**
	 * Created from the first Context passed to getInstance; later calls get the same object,
	 * whatever context they pass.
	 */
	public static CellHighlightDrawable instance;
	private final Canvas canvas;
	private CellLayout cellLayout;
	private Bitmap dragBitmap;
	private int dragX;
	private int dragY;
	private int drawMode;
	private int lastX = 0;
	private int lastY = 0;
	private final Context context;
	private final int focusColor;
	private final int endPadding;
	private final int startPadding;
	private final int crosshairHalfWidth;
	private final Bitmap crosshairBitmap;
		
	private CellHighlightDrawable(Context context) {
		this.canvas = new Canvas();
		this.context = context;
		
		this.cellCountLong = this.context.getResources().getInteger(R.integer.config_workspace_cell_long_count);
		this.cellCountWide = this.context.getResources().getInteger(R.integer.config_workspace_cell_wide_count);
		this.startPadding = this.context.getResources().getDimensionPixelSize(R.dimen.workspace_cell_long_axis_start_padding);
		this.endPadding = this.context.getResources().getDimensionPixelSize(R.dimen.workspace_cell_long_axis_end_padding);
		
		final Resources resources = this.context.getResources();
		final int dw = resources.getDisplayMetrics().widthPixels;
		final int dh = resources.getDisplayMetrics().heightPixels;
		final int statusBarHeight = resources.getDimensionPixelSize(R.dimen.status_bar_height);
		// Cell size from the screen, e.g. an 800 px high display with a 25 px status bar and
		// paddings of 10 and 15 leaves 750 px, or 150 px per cell for 5 rows.
		final int maxWorkspaceHeight = dh - (statusBarHeight + this.startPadding + this.endPadding);
		cellHeight = maxWorkspaceHeight / this.cellCountLong;
		cellWidth = dw / this.cellCountWide;
		
		this.focusColor = this.context.getResources().getColor(R.color.app_focus_color);
		this.crosshairBitmap = ((BitmapDrawable) this.context.getResources().getDrawable(R.drawable.gardening_crosshairs)).getBitmap();
		this.crosshairHalfWidth = this.crosshairBitmap.getWidth() / 2;
	}

	public static CellHighlightDrawable getInstance(Context context) {
		if (instance == null) {
			instance = new CellHighlightDrawable(context);
		}
		return instance;
	}

	/**
	 * Draws an outer glow in the focus color around dragBitmap, in place, using the shared canvas.
	 */
	private void renderHighlight() {
		canvas.setBitmap(dragBitmap);
		canvas.save();
		canvas.restore();
		BlurUtils.drawOuterGlow(dragBitmap, canvas, focusColor);
	}

	/**
	 * Mode changes are ignored while no drag is attached.
	 */
	protected final void setDrawMode(int mode) {		
		if (cellLayout != null) {
			drawMode = mode;			
			invalidateSelf();
		}
	}

	protected final void setDragBitmap(Bitmap bitmap) {
		// Works on a copy, so clearDrag's recycle never touches the caller's bitmap.
		dragBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
		Canvas canvas = new Canvas(dragBitmap);
		canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
		renderHighlight();
	}

	protected final void setDragView(View dragView) {
		Bitmap bitmap = null;

		// The view must be one of these four icon types; otherwise bitmap stays null and the
		// getConfig call below throws.
		if (dragView instanceof ShakeShortcutIcon) {
			bitmap = ((ShakeShortcutIcon) dragView).getIconBitmap();
		} else if (dragView instanceof ShakeUserFolderIcon) {
			bitmap = ((ShakeUserFolderIcon) dragView).getPreviewBitmap();
		} else if (dragView instanceof ShakeLiveFolderIcon) {
			bitmap = ((ShakeLiveFolderIcon) dragView).getIconBitmap();
		} else if (dragView instanceof BitmapIconView) {
			bitmap = ((BitmapIconView) dragView).getIconBitmap();
		}

		dragBitmap = Bitmap.createBitmap(cellWidth, cellHeight, bitmap.getConfig());
		Canvas canvas = new Canvas(dragBitmap);
		// Centers the icon in one cell and lifts it 20 px, e.g. a 72 px icon in a 120 by 150 cell
		// lands at (24, 19).
		int x = cellWidth / 2 - bitmap.getWidth() / 2;
		int y = cellHeight / 2 - bitmap.getHeight() / 2 - 20;
		canvas.drawBitmap(bitmap, x, y, null);
		renderHighlight();
	}

	protected final void startDrag(CellLayout dropLayout, int[] coordinate,
			View dragView) {
		// Must be set before moveTo, which returns early without a layout.
		cellLayout = dropLayout;
		// The grid follows the page's own cells once it is laid out.
		final int[] next = dropLayout.cellToPoint(1, 1);
		// A value of 1 or less means the page is not laid out yet, so the display-based sizes
		// stay.
		if (next[0] > 1) {
			cellWidth = next[0];
			cellHeight = next[1] - startPadding;
		}
		// Mode 4 draws only the crosshairs.
		if (dragView instanceof BitmapIconView) {
			drawMode = 4;
		} else {
			drawMode = 0;
		}
		moveTo(coordinate);
		cellLayout.setBackgroundDrawable(this);
	}

	/**
	 * Turns cell coordinates into pixels, e.g. cell (2, 3) with 120 by 150 cells and a start
	 * padding of 10 gives (240, 460); it redraws only when that position changes.
	 */
	protected final void moveTo(int coordinate[]) {
		if (cellLayout == null) {
			return;
		}
		if (coordinate == null) {
			return;
		}
		dragX = coordinate[0] * cellWidth;
		dragY = this.startPadding + coordinate[1] * cellHeight;
		if (lastX != dragX || lastY != dragY) {
			invalidateSelf();
			lastX = dragX;
			lastY = dragY;
		}
	}

	@Override
	public final void draw(Canvas canvas) {
		// Between drags, or after the image is recycled, nothing is drawn.
		if (cellLayout == null || dragBitmap == null
				|| dragBitmap.isRecycled()) {
			return;
		}
		// Crosshairs at every cell corner of the grid
		for (int longIndex = 0; longIndex <= this.cellCountLong; longIndex++) {
			// Crosshairs are centered on each corner, so a 4 by 4 grid draws 5 times 5, or 25.
			int longOffset = this.startPadding - this.crosshairHalfWidth + longIndex * this.cellHeight;
			for (int wideIndex = 0; wideIndex <= this.cellCountWide; wideIndex++) {
				int wideOffset = wideIndex * this.cellWidth - this.crosshairHalfWidth;
				canvas.drawBitmap(this.crosshairBitmap, wideOffset, longOffset, null);
			}
		}
		if (drawMode == 0) {
			canvas.drawBitmap(dragBitmap, dragX, dragY, null);
		}
	}

	/**
	 * A full reset happens only while a live image exists; otherwise the layout stays attached.
	 */
	protected final void clearDrag() {
		if (cellLayout != null) {
			if (dragBitmap != null && !dragBitmap.isRecycled()) {
				dragBitmap.recycle();
				dragBitmap = null;
				drawMode = 4;
				cellLayout.setBackgroundDrawable(null);
				cellLayout = null;
				lastX = 0;
				lastY = 0;
			}
		}
	}

	/**
	 * Alpha and color filters are ignored; the drawable always paints at full strength.
	 */
	@Override
	public final void setAlpha(int alpha) {
	}

	@Override
	public final void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public final int getOpacity() {
		// Zero is PixelFormat.UNKNOWN.
		return 0;
	}
	
	/**
	 * Set from the display in the constructor and replaced by startDrag once the target page
	 * reports real cell positions.
	 */
	private int cellHeight;
	private int cellWidth;
	private final int cellCountLong;
	private final int cellCountWide;
}
