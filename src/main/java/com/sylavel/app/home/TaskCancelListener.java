/*
 * When the dialog is cancelled, this cancels the activity's contentLoadTask, passing true so a
 * running worker thread may be interrupted.
 */
package com.sylavel.app.home;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final MarketActivity activity;

    TaskCancelListener(MarketActivity a) {
        this.activity = a;
    }

    public final void onCancel(DialogInterface dialog) {
    	activity.contentLoadTask.cancel(true);
    }
}
