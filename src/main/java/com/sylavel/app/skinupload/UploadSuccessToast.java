/*
 * Shows ucc_upload_success as a long Toast over the held activity; Toast needs a Looper thread, so
 * run this on the UI thread.
 */
package com.sylavel.app.skinupload;

import android.widget.Toast;

import com.sylavel.app.home.R;

final class UploadSuccessToast implements Runnable {
    final SkinUploadActivity activity;

    UploadSuccessToast(SkinUploadActivity skinUploadActivity) {
        activity = skinUploadActivity;
    }

    @Override
    public final void run() {
        Toast.makeText(activity, R.string.ucc_upload_success, Toast.LENGTH_LONG).show();
    }
}
