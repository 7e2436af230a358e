/*
 * When its dialog is cancelled, this passes the activity's contentsTask, read at cancel time, to
 * SkinUploadUtils.cancelTask.
 */
package com.sylavel.app.skinupload;

import android.content.DialogInterface;

final class PrimaryCancelListener implements DialogInterface.OnCancelListener {
    final SkinUploadActivity activity;

    PrimaryCancelListener(SkinUploadActivity skinUploadActivity) {
        activity = skinUploadActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        SkinUploadUtils.cancelTask(activity.contentsTask);
    }
}
