/*
 * Builds analytics events as string maps and passes them to the shared StatsManager. init must run
 * first: it initializes StatsManager and stores the context that getNationCode reads for the "ncd"
 * entry.
 */
package com.sylavel.app.home.util;

import android.content.Context;

import app.stats.StatsManager;

import com.sylavel.app.home.R;

import java.util.HashMap;
import java.util.Map;

public final class StatisticsReporter {

	private static StatisticsReporter singleton = null;
	private Context context;
	
	public static StatisticsReporter getInstance() {
		if (singleton == null) {
			singleton = new StatisticsReporter();
		}
		return singleton;
	}
	
	/**
	 * Calling init again replaces the stored context.
	 */
	public final void init(Context context) {
		StatsManager.getInstance().init(context);
		this.context = context;
	}
	
	private String getNationCode() {
		return context.getResources().getString(R.string.nation_code);
	}
	
	public final void reportMarketRoute(String marketRoute) {
		Map<String, String> ev = new HashMap<String, String>();
		// The market-route event always carries mid "0" and contentsPwm "M"; reportInput takes mid
		// from the caller and uses "P".
		ev.put("mid", "0");
		ev.put("deviceInfo", "1");
		ev.put("ncd", getNationCode());
		ev.put("modWh", "P");
		ev.put("contentsPwm", "M");
		ev.put("marketRoute", marketRoute);
		ev.put("cnt", "1");
		
		StatsManager.getInstance().addEvent(ev);
	}
	
	public final void reportInput(String MID, String inputRoute) {
		Map<String, String> ev = new HashMap<String, String>();
		ev.put("mid", MID);
		ev.put("deviceInfo", "1");
		ev.put("ncd", getNationCode());
		ev.put("modWh", "P");
		ev.put("contentsPwm", "P");
		ev.put("inputRoute", inputRoute);
		ev.put("cnt", "1");
		
		StatsManager.getInstance().addEvent(ev);
	}
}
