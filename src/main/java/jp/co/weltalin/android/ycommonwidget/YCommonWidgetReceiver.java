/*
 * Routes system broadcasts to a WidgetCallback. register stores the callback, then registers this
 * one receiver under two filters: one for clock, time zone, configuration and screen-off actions,
 * and one for mounted media. onReceive checks for the configuration, media and screen-off actions
 * by name, and sends every other action to onTimeChanged. A single unregister call removes both
 * registrations, because both use the same receiver object.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Runtime receiver of the service: clock and configuration changes redraw the widget, a mounted
 * card reloads the settings (their file lives there) and screen-off stops the service until the
 * next USER_PRESENT.
 */
final class YCommonWidgetReceiver extends BroadcastReceiver {
    private WidgetCallback callback;

    final void register(Context context, WidgetCallback callback) {
        // The callback is set before either registerReceiver call, so onReceive never runs while
        // it is still null.
        this.callback = callback;
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(this, filter);
        IntentFilter media = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        // Media-mounted intents carry a file: URI, and a filter that declares no data scheme does
        // not match intents that carry data.
        media.addDataScheme("file");
        context.registerReceiver(this, media);
    }

    final void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
            this.callback.onConfigChanged();
        } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            this.callback.onMediaMounted();
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            this.callback.onScreenOff();
        } else {
            this.callback.onTimeChanged();
        }
    }
}
