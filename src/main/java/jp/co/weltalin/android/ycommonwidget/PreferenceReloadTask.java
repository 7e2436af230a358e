/*
 * Reloads fortune and weather data by passing a fixed list of two keys, fortune_setting and
 * weather_location, to handleSettingChanges as if both had changed.
 */
package jp.co.weltalin.android.ycommonwidget;

import java.util.ArrayList;
import java.util.List;

final class PreferenceReloadTask implements Runnable {
    final YCommonWidgetService service;

    PreferenceReloadTask(YCommonWidgetService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        List<String> keys = new ArrayList<>();
        keys.add("fortune_setting");
        keys.add("weather_location");
        this.service.handleSettingChanges(keys);
        keys.clear();
    }
}
