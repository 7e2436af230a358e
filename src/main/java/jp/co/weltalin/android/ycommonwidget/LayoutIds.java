package jp.co.weltalin.android.ycommonwidget;

/** Layouts of the widget and its screens (this package's R). */
public final class LayoutIds {
	public static final int widgetPortrait = R.layout.ycw_widget;
	public static final int widgetLandscape = R.layout.ycw_widget_land;
	public static final int g = R.layout.ycw_settings;
	public static final int item = R.layout.ycw_fortune_item;
	public static final int b = item;
	public static final int h = R.layout.ycw_geo;
	public static final int c = R.layout.ycw_geo_title;
	public static final int j = R.layout.ycw_geo_footer;
	public static final int addressItem = R.layout.ycw_address_item;
	public static final int suggestRow = R.layout.ycw_suggest_row;
}
