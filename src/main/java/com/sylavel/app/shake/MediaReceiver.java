package com.sylavel.app.shake;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.sylavel.app.home.R;

/**
 * Closes the content screen when the sdcard holding the contents is unmounted.
 */
final class MediaReceiver extends BroadcastReceiver {
    final ContentActivity activity;

    MediaReceiver(ContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getDataString().endsWith("sdcard") && Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction())) {
            Toast.makeText(activity.getApplicationContext(), R.string.videoplay_sdcard_unmount, Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }
}
