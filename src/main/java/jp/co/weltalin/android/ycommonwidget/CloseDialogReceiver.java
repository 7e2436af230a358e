package jp.co.weltalin.android.ycommonwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** On ACTION_CLOSE_SYSTEM_DIALOGS (e.g. the home key) the settings screen leaves at its next pause. */
final class CloseDialogReceiver extends BroadcastReceiver {
    final YCommonWidgetSettingsActivity activity;

    CloseDialogReceiver(YCommonWidgetSettingsActivity activity, byte unused) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.activity.finishOnPause = true;
    }
}
