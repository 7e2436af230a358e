package jp.co.weltalin.android.ycommonwidget;

import android.view.View;

final class RightButtonClickListener implements View.OnClickListener {

    final YCommonWidgetBaseActivity activity;

    RightButtonClickListener(YCommonWidgetBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onSecondaryAction();
    }
}
