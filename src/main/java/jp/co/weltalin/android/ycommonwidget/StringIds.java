package jp.co.weltalin.android.ycommonwidget;

/** Strings of the widget and its screens (this package's R). */
public final class StringIds {
	// widget
	public static final int topUrl = R.string.ycw_top_url;
	public static final int sunday = R.string.ycw_sunday;
	public static final int monday = R.string.ycw_monday;
	public static final int tuesday = R.string.ycw_tuesday;
	public static final int wednesday = R.string.ycw_wednesday;
	public static final int thursday = R.string.ycw_thursday;
	public static final int friday = R.string.ycw_friday;
	public static final int saturday = R.string.ycw_saturday;
	public static final int pointUnit = R.string.ycw_point_unit;
	public static final int temperatureUnit = R.string.ycw_temperature_unit;
	public static final int loading = R.string.ycw_loading;
	public static final int notAvailable = R.string.ycw_not_available;
	public static final int widgetVersion = R.string.ycw_widget_version;
	// signs, ac=1..12
	public static final int string1 = R.string.ycw_sign01;
	public static final int string2 = R.string.ycw_sign02;
	public static final int string3 = R.string.ycw_sign03;
	public static final int string4 = R.string.ycw_sign04;
	public static final int string5 = R.string.ycw_sign05;
	public static final int string6 = R.string.ycw_sign06;
	public static final int string7 = R.string.ycw_sign07;
	public static final int string8 = R.string.ycw_sign08;
	public static final int string9 = R.string.ycw_sign09;
	public static final int string10 = R.string.ycw_sign10;
	public static final int string11 = R.string.ycw_sign11;
	public static final int string12 = R.string.ycw_sign12;
	// settings
	public static final int Z = R.string.ycw_settings_title;
	public static final int y = R.string.ycw_not_set;
	public static final int Y = R.string.ycw_error_title;
	public static final int F = R.string.ycw_location_failed;
	public static final int H = R.string.ycw_no_forecast;
	public static final int X = R.string.ycw_saved_title;
	public static final int E = R.string.ycw_saved_message;
	public static final int K = R.string.ycw_assist_on;
	public static final int J = R.string.ycw_assist_off;
	public static final int V = R.string.ycw_fortune_dialog_title;
	public static final int c = R.string.ycw_cancel;
	public static final int D = R.string.ycw_clear_history_confirm;
	public static final int b = R.string.ycw_cancel;
	public static final int P = R.string.ycw_url_help;
	public static final int I = R.string.ycw_url_terms;
	public static final int w = R.string.ycw_url_privacy;
	public static final int x = R.string.ycw_url_apps;
	// location search
	public static final int W = R.string.ycw_geo_title;
	public static final int a = R.string.ycw_geo_search;
	public static final int G = R.string.ycw_checking_forecast;
	public static final int T = R.string.ycw_geo_loading;
	public static final int U = R.string.ycw_geo_none;
	public static final int S = R.string.ycw_geo_error;
	// search shortcut
	public static final int L = R.string.ycw_shortcut_offer;
	public static final int O = R.string.ycw_yes;
	public static final int N = R.string.ycw_no;
	public static final int M = R.string.ycw_shortcut_name;
}
