/*
 * Dialog button handler that finishes the configuration activity whichever button was pressed,
 * skipping the call if the activity is already finishing.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.DialogInterface;

final class ConfigFinishClickListener implements DialogInterface.OnClickListener {

    final YCommonWidgetConfigerActivity activity;

    ConfigFinishClickListener(YCommonWidgetConfigerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
