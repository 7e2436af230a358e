/*
 * Workspace item for an app widget, marked by type 4. writeToValues appends appWidgetId after the
 * base columns, and release drops the host view reference after the base release.
 */
package com.sylavel.app.home;

import android.appwidget.AppWidgetHostView;
import android.content.ContentValues;

final class AppWidgetItem extends ItemInfo {
	int appWidgetId;
	AppWidgetHostView appWidgetView = null;
	
	AppWidgetItem(int appWidgetId) {
		super();
		type = 4;
		
		this.appWidgetId = appWidgetId;
	}
	
	final void writeToValues(ContentValues values) {
		super.writeToValues(values);
		values.put("appWidgetId", appWidgetId);
	}
	
	final void release() {
		super.release();
		appWidgetView = null;
	}
	
	public final String toString() {
		return "AppWidget(id=" + Integer.toString(appWidgetId) + ")";
	}
}
