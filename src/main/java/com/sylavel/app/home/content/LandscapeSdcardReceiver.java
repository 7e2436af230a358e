/*
 * Reacts to storage broadcasts whose data string ends in "sdcard" by clearing and then reapplying
 * the landscape activity's content.
 */
package com.sylavel.app.home.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sylavel.app.home.MLauncherApplication;

final class LandscapeSdcardReceiver extends BroadcastReceiver {
    final LandscapeModeActivity activity;

    LandscapeSdcardReceiver(LandscapeModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (intent.getDataString().endsWith("sdcard")) {
            // Only MEDIA_MOUNTED also empties the cache manager, and this happens before the
            // content is cleared. Other actions, including MEDIA_UNMOUNTED, skip this step.
            if (!action.equals("android.intent.action.MEDIA_UNMOUNTED") && action.equals("android.intent.action.MEDIA_MOUNTED")) {
                ((MLauncherApplication) activity.getApplication()).getCacheManager().clearAll();
            }
            activity.clearContent();
            activity.applyContent();
        }
    }
}
