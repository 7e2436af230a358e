/*
 * App widget host registered under host id 1050 whose views are LauncherAppWidgetHostView
 * instances, so every hosted widget gets that class's long-press detection and error layout.
 */
package com.sylavel.app.home;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

public final class LauncherAppWidgetHost extends AppWidgetHost {
    public LauncherAppWidgetHost(Context context) {
        super(context, 1050);
    }
    
    @Override
    protected final AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
    	return new LauncherAppWidgetHostView(context);
    }
}
