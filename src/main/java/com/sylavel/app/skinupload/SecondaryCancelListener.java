/*
 * When its dialog is cancelled, this passes the activity's uploadTask, read at cancel time, to
 * SkinUploadUtils.cancelTask.
 */
package com.sylavel.app.skinupload;

import android.content.DialogInterface;

final class SecondaryCancelListener implements DialogInterface.OnCancelListener {
    final SkinUploadActivity activity;

    SecondaryCancelListener(SkinUploadActivity skinUploadActivity) {
        activity = skinUploadActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        SkinUploadUtils.cancelTask(activity.uploadTask);
    }
}
