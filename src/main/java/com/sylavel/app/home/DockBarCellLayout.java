package com.sylavel.app.home;

import android.content.Context;
import android.util.AttributeSet;

/**
 * One dock bar page: an all-apps style cell page sized by the dock bar's column and row counts.
 */
public class DockBarCellLayout extends AllAppsCellLayout {
	public DockBarCellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGridSize(getResources().getInteger(R.integer.config_dockbar_cell_wide_count),
				getResources().getInteger(R.integer.config_dockbar_cell_long_count));
	}

	/** True when the last touch down landed on a cell's icon. */
	public final boolean isCellTouched() {
		return lastDownOnChild;
	}
}
