/*
 * Redraws the widget from fresh RemoteViews. It forces the update only when the service's active
 * flag is set, and clears that flag so the next run does not force again.
 */
package jp.co.weltalin.android.ycommonwidget;

final class RefreshWidgetTask implements Runnable {
    final YCommonWidgetService service;

    RefreshWidgetTask(YCommonWidgetService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        boolean forceUpdate;
        if (this.service.active) {
            forceUpdate = true;
            this.service.active = false;
        }
        else {
            forceUpdate = false;
        }

        this.service.updateWidgetViews(this.service.createRemoteViews(), Boolean.valueOf(forceUpdate));
    }
}
