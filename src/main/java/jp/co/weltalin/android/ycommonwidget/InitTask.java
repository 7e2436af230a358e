/*
 * First-load sequence for the service. It stores the topics feed URL built from appId under topics
 * in stringCache and requests topics, then requests fortune and weather only when updateFortune
 * and updateWeather return true, and finally calls sendWidgetInfo.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.Context;

final class InitTask implements Runnable {
    final YCommonWidgetService service;
    private final Context context;

    InitTask(YCommonWidgetService service, Context context) {
        this.service = service;
        this.context = context;
    }

    @Override
    public final void run() {
        String feedUrl = FeedParser.buildFeedUrl(this.service.appId);
        this.service.stringCache.put("topics", feedUrl);
        this.service.requestTopics();
        if (this.service.updateFortune(this.context)) {
            this.service.requestFortune(null);
        }

        if (this.service.updateWeather(this.context)) {
            this.service.requestWeather(null);
        }

        this.service.sendWidgetInfo();
    }
}
