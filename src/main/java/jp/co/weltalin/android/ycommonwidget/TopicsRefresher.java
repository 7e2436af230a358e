/*
 * Timer step for the topics carousel that advances to the next topic and redraws the widget. It
 * forces the update, and clears active, when that flag is set. When no carousel is cached, it
 * stops the timer instead.
 */
package jp.co.weltalin.android.ycommonwidget;

final class TopicsRefresher implements Runnable {
    final YCommonWidgetService service;

    TopicsRefresher(YCommonWidgetService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        TopicsCarousel carousel = (TopicsCarousel) this.service.objectCache.get("topics");
        if (carousel == null) {
            this.service.stopTimer();
        }
        else {
            carousel.advance();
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
}
