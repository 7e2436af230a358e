/*
 * Constant int arrays in eleven named sets, all built once in the static block when the class
 * loads.
 */
package com.sylavel.app.home;

public final class StyleableAttrs {

	public static final int[] shadowAttrs;

	public static final int[] iconAttrs;

	public static final int[] labelAttrs;

	public static final int[] panelAttrs;

	public static final int[] toggleAttrs;

	public static final int[] dividerAttrs;

	public static final int[] gridAttrs;

	public static final int[] barAttrs;

	public static final int[] tabAttrs;

	public static final int[] frameAttrs;

	public static final int[] rowAttrs;

	static {
		// shadowAttrs holds eight values, panelAttrs twelve, tabAttrs seven, barAttrs and
		// frameAttrs four each, rowAttrs two, and the other sets one each.
		shadowAttrs = (new int[] { 2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995,
				2130771996 });
		iconAttrs = (new int[] { 2130771986 });
		labelAttrs = (new int[] { 2130771988 });
		panelAttrs = (new int[] { 2130771997, 2130771998, 2130771999, 2130772000, 2130772001, 2130772002, 2130772003,
				2130772004, 2130772005, 2130772006, 2130772007, 2130772008 });
		// toggleAttrs holds the same single value as iconAttrs, but it is a separate array.
		toggleAttrs = (new int[] { 2130771986 });
		dividerAttrs = (new int[] { 2130771987 });
		gridAttrs = (new int[] { 2130771975 });
		barAttrs = (new int[] { 2130771980, 2130771981, 2130771982, 2130771983 });
		tabAttrs = (new int[] { 2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974 });
		frameAttrs = (new int[] { 2130771976, 2130771977, 2130771978, 2130771979 });
		rowAttrs = (new int[] { 2130771984, 2130771985 });
	}
}
