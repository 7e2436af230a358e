package jp.co.weltalin.android.ycommonwidget.preinstall;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The partner tag of this build: the appid of the web APIs, and, as saved on the first run, the
 * key of the daily count and the search partner code.
 */
public final class PreinstallTag {
	private static final String DEFAULT_TAG = "ycommonwidget";

	public static String getDefaultTag() {
		return DEFAULT_TAG;
	}

	public static String getTag(Context context) {
		return prefs(context).getString("preinstall_tag", DEFAULT_TAG);
	}

	/** Keeps the tag of the first run, so later builds with another default report the same one. */
	public static void saveTagIfNeeded(Context context) {
		SharedPreferences prefs = prefs(context);
		if (!prefs.contains("preinstall_tag")) {
			prefs.edit().putString("preinstall_tag", DEFAULT_TAG).commit();
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("ycommonwidget_preinstall", Context.MODE_PRIVATE);
	}
}
