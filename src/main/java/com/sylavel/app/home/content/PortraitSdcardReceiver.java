/*
 * Handles storage broadcasts for the portrait activity whose data string ends in "sdcard". Unmount
 * and mount each show a toast, clear the content and call onChangeRequested(0), and mount also
 * empties the cache manager. A finished media scan reapplies the content.
 */
package com.sylavel.app.home.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.sylavel.app.home.MLauncherApplication;
import com.sylavel.app.home.R;

final class PortraitSdcardReceiver extends BroadcastReceiver {
    final PortraitModeActivity activity;

    PortraitSdcardReceiver(PortraitModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (intent.getDataString().endsWith("sdcard")) {
            if (action.equals("android.intent.action.MEDIA_UNMOUNTED")) {
                // storageMounted makes each change act only once. A second MEDIA_UNMOUNTED while
                // the flag is already false does nothing, and a repeated MEDIA_MOUNTED likewise
                // does nothing.
                if (activity.storageMounted) {
                    activity.storageMounted = false;
                    Toast.makeText(activity.getApplicationContext(), R.string.videoplay_sdcard_unmount, Toast.LENGTH_LONG).show();
                    activity.clearContent();
                    ((MLauncherApplication) activity.getApplication()).onChangeRequested(0);
                }
            } else if (action.equals("android.intent.action.MEDIA_MOUNTED")) {
                if (!activity.storageMounted) {
                    activity.storageMounted = true;
                    Toast.makeText(activity.getApplicationContext(), R.string.videoplay_sdcard_mount, Toast.LENGTH_LONG).show();
                    activity.clearContent();
                    ((MLauncherApplication) activity.getApplication()).onChangeRequested(0);
                    ((MLauncherApplication) activity.getApplication()).getCacheManager().clearAll();
                }
            } else if (action.equals("android.intent.action.MEDIA_SCANNER_FINISHED")) {
                // Content is reapplied only when scanning ends, not on mount, so after a mount the
                // activity stays cleared until the scan finishes.
                activity.applyContent();
            }
        }
    }
}
