package com.sylavel.app.home;

final class CellTag {
	/**
	 * Both coordinates start at -1 until a cell is assigned.
	 */
	public int column = -1;
	public int row = -1;
	public String title;
	
	CellTag() {}
}
