package jp.co.weltalin.android.ycommonwidget;

/** View ids of the widget, settings, location and search screens (this package's R). */
public final class ViewIds {
	// widget
	public static final int logo = R.id.ycw_logo;
	public static final int searchBox = R.id.ycw_search_box;
	public static final int settingButton = R.id.ycw_setting_button;
	public static final int datetimeArea = R.id.ycw_datetime_area;
	public static final int datetimeMain = R.id.ycw_datetime_main;
	public static final int datetimeWeekday = R.id.ycw_datetime_weekday;
	public static final int datetimeSub = R.id.ycw_datetime_sub;
	public static final int topicsArea = R.id.ycw_topics_area;
	public static final int topicsText = R.id.ycw_topics_text;
	public static final int topicsProgress = R.id.ycw_topics_progress;
	public static final int topicsReload = R.id.ycw_topics_reload;
	public static final int fortuneArea = R.id.ycw_fortune_area;
	public static final int fortuneIcon = R.id.ycw_fortune_icon;
	public static final int fortuneText = R.id.ycw_fortune_text;
	public static final int fortunePoint = R.id.ycw_fortune_point;
	public static final int fortunePointText = R.id.ycw_fortune_point_text;
	public static final int fortuneProgress = R.id.ycw_fortune_progress;
	public static final int weatherArea = R.id.ycw_weather_area;
	public static final int weatherIcon = R.id.ycw_weather_icon;
	public static final int weatherText = R.id.ycw_weather_text;
	public static final int weatherMaxTemp = R.id.ycw_weather_max_temp;
	public static final int weatherMaxUnit = R.id.ycw_weather_max_unit;
	public static final int weatherMinTemp = R.id.ycw_weather_min_temp;
	public static final int weatherMinUnit = R.id.ycw_weather_min_unit;
	public static final int weatherProgress = R.id.ycw_weather_progress;
	// settings
	public static final int ab = R.id.ycw_set_location;
	public static final int aa = R.id.ycw_set_fortune;
	public static final int ac = R.id.ycw_set_assist_label;
	public static final int u = R.id.ycw_set_assist;
	public static final int s = R.id.ycw_set_location_row;
	public static final int r = R.id.ycw_set_fortune_row;
	public static final int q = R.id.ycw_set_clear_history;
	public static final int t = R.id.ycw_set_link_help;
	public static final int p = R.id.ycw_set_link_terms;
	public static final int n = R.id.ycw_set_link_privacy;
	public static final int o = R.id.ycw_set_link_apps;
	// location search
	public static final int a = R.id.ycw_geo_query;
	public static final int m = R.id.ycw_geo_action;
	public static final int c = R.id.ycw_geo_list;
	public static final int e = R.id.ycw_geo_footer;
	public static final int g = R.id.ycw_geo_footer_text;
	public static final int d = R.id.ycw_geo_footer_progress;
	// rows and search
	public static final int text = R.id.ycw_item_text;
	public static final int icon = R.id.ycw_item_icon;
	public static final int addressText = R.id.ycw_address_text;
	public static final int suggestText = R.id.ycw_suggest_text;
	public static final int suggestFillButton = R.id.ycw_suggest_fill;
	public static final int suggestList = R.id.ycw_suggest_list;
	public static final int queryEdit = R.id.ycw_query_edit;
}
