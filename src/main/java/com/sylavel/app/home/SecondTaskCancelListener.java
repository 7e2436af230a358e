/*
 * When the dialog is cancelled, this cancels the activity's applyTask, passing true so a running
 * worker thread may be interrupted.
 */
package com.sylavel.app.home;

import android.content.DialogInterface;

final class SecondTaskCancelListener implements DialogInterface.OnCancelListener {
    final MarketActivity activity;

    SecondTaskCancelListener(MarketActivity a) {
        this.activity = a;
    }

    public final void onCancel(DialogInterface dialog) {
    	activity.applyTask.cancel(true);
    }
}
