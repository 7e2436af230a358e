/*
 * Dialog click listener that dismisses the dialog for whichever button was pressed and does
 * nothing else.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
    final YCommonWidgetSettingsActivity activity;

    DismissListener(YCommonWidgetSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
