/*
 * TimerTask that runs on the Timer's thread and posts the service's cleanupTask to the service
 * handler instead of running it there.
 */
package jp.co.weltalin.android.ycommonwidget;

import java.util.TimerTask;

final class PostTimerTask extends TimerTask {
    final YCommonWidgetService service;

    PostTimerTask(YCommonWidgetService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        this.service.handler.post(this.service.cleanupTask);
    }
}
