package com.sylavel.app.home;

/**
 * Cell State class
 */
final class CellState {
	
	/**
	 * Cell Index
	 */
	int index = -1;
	
	/**
	 * selected flag
	 */
	private boolean selected;
	
	/**
	 * 생성자
	 * @param index		Cell Index
	 */
	CellState(int index) {
		// The index sets the sort order in CellStateComparator; selection starts as false.
		this.index = index;
	}
	
	/**
	 * set selected
	 * @param value		selected value
	 */
	public void setSelected(boolean value) {
		selected = value;
	}

	/**
	 * get selected
	 * @return	selected flag
	 */
	public boolean isSelected() {
		return selected;
	}
}
