package com.sylavel.app.home;

final class CellTag {
	/**
	 * Both coordinates start at -1 until a cell is assigned.
	 */
	public int column = -1;
	public int row = -1;
	public String title;
	/** Locale configuration stored in mlauncher.preferences; -1 until read. */
	String locale;
	int mcc = -1;
	int mnc = -1;
	
	CellTag() {}
}
