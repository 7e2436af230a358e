/*
 * A Runnable that calls startUpload on the held activity each time it is run.
 */
package com.sylavel.app.skinupload;

final class RefreshActivityRunnable implements Runnable {
    final SkinUploadActivity activity;

    RefreshActivityRunnable(SkinUploadActivity skinUploadActivity) {
        activity = skinUploadActivity;
    }

    @Override
    public final void run() {
        activity.startUpload();
    }
}
