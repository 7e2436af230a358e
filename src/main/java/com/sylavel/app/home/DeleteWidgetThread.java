/*
 * Releases one app widget id from the host on a named thread, so the deletion runs off the
 * caller's thread once start() is called.
 */
package com.sylavel.app.home;

final class DeleteWidgetThread extends Thread {
    final DeleteZone zone;

    private final LauncherAppWidgetHost widgetHost;

    private final int appWidgetId;

    DeleteWidgetThread(DeleteZone zone, String threadName, LauncherAppWidgetHost widgetHost2, int appWidgetId) {
        super(threadName);

        this.zone = zone;
        this.widgetHost = widgetHost2;
        this.appWidgetId = appWidgetId;
    }

    public final void run() {
        widgetHost.deleteAppWidgetId(appWidgetId);
    }
}
