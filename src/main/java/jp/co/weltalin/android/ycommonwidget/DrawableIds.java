package jp.co.weltalin.android.ycommonwidget;

/** Drawables of the widget: the twelve sign icons, placeholders, dialog and shortcut icons. */
public final class DrawableIds {
	public static final int icon1 = R.drawable.ycw_sign01;
	public static final int icon2 = R.drawable.ycw_sign02;
	public static final int icon3 = R.drawable.ycw_sign03;
	public static final int icon4 = R.drawable.ycw_sign04;
	public static final int icon5 = R.drawable.ycw_sign05;
	public static final int icon6 = R.drawable.ycw_sign06;
	public static final int icon7 = R.drawable.ycw_sign07;
	public static final int icon8 = R.drawable.ycw_sign08;
	public static final int icon9 = R.drawable.ycw_sign09;
	public static final int icon10 = R.drawable.ycw_sign10;
	public static final int icon11 = R.drawable.ycw_sign11;
	public static final int icon12 = R.drawable.ycw_sign12;
	public static final int fortuneDefault = R.drawable.ycw_fortune_default;
	public static final int weatherDefault = R.drawable.ycw_weather_default;
	public static final int a = R.drawable.ycw_fortune_dialog;
	public static final int p = R.drawable.ycw_search_shortcut;
}
