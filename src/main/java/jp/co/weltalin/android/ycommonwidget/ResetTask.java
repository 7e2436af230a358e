/*
 * Drops all cached widget state: it clears flagCache, recycles the weather image and releases the
 * topics through the service helpers, then empties objectCache.
 */
package jp.co.weltalin.android.ycommonwidget;

final class ResetTask implements Runnable {
    final YCommonWidgetService service;

    ResetTask(YCommonWidgetService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        this.service.flagCache.clear();
        YCommonWidgetService.recycleWeatherImage(this.service);
        YCommonWidgetService.releaseTopics(this.service);
        this.service.objectCache.clear();
    }
}
