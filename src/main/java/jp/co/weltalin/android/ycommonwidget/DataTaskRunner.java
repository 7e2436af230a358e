/*
 * Takes one queued FeedRequest per run from the service's pendingUpdates and turns its downloaded
 * bytes into cached widget state. Requests whose mode is neither 2 nor 3 only drop the matching
 * cached data and mark the type loaded. Modes 2 and 3 parse the data by type (weather,
 * weatherImage, fortune, topics), store the result in objectCache and queue the next load through
 * the service updater. A failed parse clears the entry and cancels that type in the updater. The
 * widget is redrawn with updateViews only while the service's active flag is unset.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

final class DataTaskRunner implements Runnable {
    final YCommonWidgetService service;

    DataTaskRunner(YCommonWidgetService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        // Each run handles at most one request, and an empty queue makes the run a no-op.
        FeedRequest request = this.service.pendingUpdates.poll();
        if (request == null) {
            return;
        }

        // The views are built before the branch so the clearing path and the parsing path both
        // redraw from the same RemoteViews.
        RemoteViews views = this.service.createRemoteViews();
        // Any other mode skips parsing: the matching cached data is dropped, the type is marked
        // loaded, and the widget is redrawn without it.
        if (request.mode != 2 && request.mode != 3) {
            if ("weather".equals(request.type)) {
                this.service.markLoaded("weather");
                this.service.objectCache.remove("weather");
                YCommonWidgetService.recycleWeatherImage(this.service);
            }
            else if ("weatherImage".equals(request.type)) {
                this.service.markLoaded("weather");
                YCommonWidgetService.recycleWeatherImage(this.service);
            }
            else if ("fortune".equals(request.type)) {
                this.service.markLoaded("fortune");
                this.service.objectCache.remove("fortune");
            }
            else if ("topics".equals(request.type)) {
                this.service.markLoaded("topics");
                YCommonWidgetService.releaseTopics(this.service);
            }

            // Unlike the parsing path below, this redraw also happens for a type that matches no
            // branch.
            if (!this.service.active) {
                this.service.updateViews(views);
            }
            return;
        }

        boolean refresh;
        if ("weather".equals(request.type)) {
            try {
                // Only the first byte array in request.data is parsed, and the icon is then
                // fetched as a separate weatherImage request with both values 0.
                WeatherInfo weather = WeatherParser.parseWeather(new ByteArrayInputStream(request.data.get(0)));
                YCommonWidgetService.recycleWeatherImage(this.service);
                this.service.updater.requestLoad(weather.icon, "weatherImage", 0, 0);
                this.service.objectCache.put("weather", weather);
                // The weather URL itself is queued again with 3600000 for both values.
                this.service.updater.requestLoad(request.url, request.type, 3600000, 3600000);
                // The view is refreshed once the weather icon has been loaded
                refresh = false;
            }
            catch (Exception e) {
                // Any failure, including a ParseException from WeatherParser, clears both the
                // weather text and the icon and cancels the weather type in the updater.
                this.service.markLoaded("weather");
                this.service.objectCache.remove("weather");
                YCommonWidgetService.recycleWeatherImage(this.service);
                this.service.updater.cancel(request.type);
                refresh = true;
            }
        }
        else if ("weatherImage".equals(request.type)) {
            // The type is marked loaded before decoding, so a failed decode still counts as a
            // finished weather load.
            this.service.markLoaded("weather");
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 stores two bytes per pixel instead of four, which halves the memory of
                // the cached icon, and it has no alpha channel.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                // decodeByteArray returns null instead of throwing when it cannot decode the
                // bytes.
                Bitmap icon = BitmapFactory.decodeByteArray(request.data.get(0), 0, request.data.get(0).length, options);
                this.service.objectCache.put("weatherImage", icon);
                refresh = true;
            }
            catch (Exception e) {
                YCommonWidgetService.recycleWeatherImage(this.service);
                this.service.updater.cancel(request.type);
                refresh = true;
            }
        }
        else if ("fortune".equals(request.type)) {
            try {
                // A null result is not an exception here, and the request mode decides what
                // happens next.
                FortuneEntry fortune = FortuneParser.parse(new ByteArrayInputStream(request.data.get(0)));
                if (fortune != null) {
                    this.service.objectCache.put("fortune", fortune);
                    this.service.markLoaded("fortune");
                    // On success the same URL is queued again with 0 and 86400000, and the widget
                    // is redrawn.
                    this.service.updater.requestLoad(request.url, request.type, 0, 86400000);
                    refresh = true;
                }
                else {
                    // Mode 2 treats an empty parse as a failure, while mode 3 drops the entry and
                    // queues the load again at once with 0, 0, without a redraw. For example, mode
                    // 2 with a null fortune throws a ParseException, and the catch block then
                    // marks the type loaded, removes the entry, cancels the type and redraws.
                    if (request.mode != 3) {
                        throw new ParseException("mTodayFortuneData is null");
                    }

                    this.service.objectCache.remove("fortune");
                    this.service.updater.cancel(request.type);
                    this.service.updater.requestLoad(request.url, request.type, 0, 0);
                    refresh = false;
                }
            }
            catch (Exception e) {
                this.service.markLoaded("fortune");
                this.service.objectCache.remove("fortune");
                this.service.updater.cancel(request.type);
                refresh = true;
            }
        }
        else if ("topics".equals(request.type)) {
            // The old carousel is released and the type marked loaded before parsing, so a failure
            // leaves no stale topics behind.
            YCommonWidgetService.releaseTopics(this.service);
            this.service.markLoaded("topics");
            try {
                // The rotation timer is stopped while the carousel is replaced and is restarted
                // only after the new one is cached, so after a failure it stays stopped.
                this.service.stopTimer();
                ArrayList<TopicItem> topics = FeedParser.parseFeed(new ByteArrayInputStream(request.data.get(0)));
                // An empty feed takes the failure path: the carousel needs at least one topic.
                if (topics.isEmpty()) {
                    throw new ParseException("no topics");
                }
                this.service.objectCache.put("topics", new TopicsCarousel(this.service, topics));
                this.service.startTimer();
                // After a good parse the feed is queued again with 900000 for both values.
                this.service.updater.requestLoad(request.url, request.type, 900000, 900000);
                refresh = true;
            }
            catch (Exception e) {
                YCommonWidgetService.releaseTopics(this.service);
                this.service.updater.cancel(request.type);
                refresh = true;
            }
        }
        else {
            // An unknown type in mode 2 or 3 is not parsed but still causes a redraw.
            refresh = true;
        }

        // The active flag suppresses this redraw. RefreshWidgetTask and TopicsRefresher instead
        // force an update while active is set, and then clear it.
        if (refresh && !this.service.active) {
            this.service.updateViews(views);
        }

        // Releases the downloaded byte arrays once the branch above has read them.
        request.data.clear();
    }
}
