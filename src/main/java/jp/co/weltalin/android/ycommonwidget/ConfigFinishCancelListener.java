/*
 * Dialog cancel handler that closes the configuration activity, skipping finish when the activity
 * is already finishing so it is not finished twice.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.DialogInterface;

final class ConfigFinishCancelListener implements DialogInterface.OnCancelListener {

    final YCommonWidgetConfigerActivity activity;

    ConfigFinishCancelListener(YCommonWidgetConfigerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
