/*
 * Shows ucc_upload_fail as a long Toast over the held activity; Toast needs a Looper thread, so
 * run this on the UI thread.
 */
package com.sylavel.app.skinupload;

import android.widget.Toast;

import com.sylavel.app.home.R;

final class UploadFailToast implements Runnable {
    final SkinUploadActivity activity;

    UploadFailToast(SkinUploadActivity skinUploadActivity) {
        activity = skinUploadActivity;
    }

    @Override
    public final void run() {
        Toast.makeText(activity, R.string.ucc_upload_fail, Toast.LENGTH_LONG).show();
    }
}
