/*
 * Handles one queued Intent per run from the service's pendingIntents, branching on its action.
 * The datetime action flips datetime_setting between date and time, and the preference action
 * passes the changed keys to handleSettingChanges. Every other action redraws the widget through
 * updateWidgetViews, first starting a fortune, weather or topics request when the action is the
 * matching button. Each redraw path clears the service's active flag afterwards.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.Intent;
import android.widget.RemoteViews;

import java.util.List;

final class IntentDispatcher implements Runnable {
    final YCommonWidgetService service;

    IntentDispatcher(YCommonWidgetService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        Intent intent = this.service.pendingIntents.poll();
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if ("jp.co.weltalin.android.ycommonwidget.ACTION_DATETIME_CHANGED".equals(action)) {
            // Any stored value other than date switches to date, so the setting ends up as one of
            // the two values.
            if (this.service.getDatetimeSetting().equals("date")) {
                this.service.saveSetting("datetime_setting", "time");
            }
            else {
                this.service.saveSetting("datetime_setting", "date");
            }
        }
        else if ("jp.co.weltalin.android.ycommonwidget.ACTION_PREFERENCE_CHANGED".equals(action)) {
            // The changed keys arrive as a string list extra stored under the action name itself,
            // and the list is cleared once it has been handled.
            List<String> changedKeys = intent.getStringArrayListExtra("jp.co.weltalin.android.ycommonwidget.ACTION_PREFERENCE_CHANGED");
            this.service.handleSettingChanges(changedKeys);
            changedKeys.clear();
        }
        else {
            RemoteViews views = this.service.createRemoteViews();
            boolean forceUpdate = false;
            // Bit flags: 1 = fortune, 2 = weather, 4 = topics
            int requests = 0;
            // An alive check forces an update only while active is set, and a restart always
            // forces one.
            if ("jp.co.weltalin.android.ycommonwidget.ACTION_ALIVE_CHECK".equals(action) && this.service.active) {
                forceUpdate = true;
            }
            else if ("jp.co.weltalin.android.ycommonwidget.ACTION_RESTART".equals(action)) {
                forceUpdate = true;
            }
            else if ("jp.co.weltalin.android.ycommonwidget.ACTION_FORTUNE_BUTTON".equals(action)) {
                requests = 1;
            }
            else if ("jp.co.weltalin.android.ycommonwidget.ACTION_WEATHER_BUTTON".equals(action)) {
                requests = 2;
            }
            else if ("jp.co.weltalin.android.ycommonwidget.ACTION_TOPICS_BUTTON".equals(action)) {
                requests = 4;
            }

            // For example, ACTION_WEATHER_BUTTON sets requests to 2, so only requestWeather runs,
            // with the shared views, before the redraw.
            if ((requests & 1) == 1) {
                this.service.requestFortune(views);
            }

            if ((requests & 2) == 2) {
                this.service.requestWeather(views);
            }

            if ((requests & 4) == 4) {
                this.service.requestTopics();
            }

            // This runs for every remaining action, including unknown ones, which simply redraw
            // with forceUpdate false.
            this.service.updateWidgetViews(views, Boolean.valueOf(forceUpdate));
            this.service.active = false;
        }
    }
}
