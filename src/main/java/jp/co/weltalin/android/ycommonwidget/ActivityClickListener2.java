package jp.co.weltalin.android.ycommonwidget;

import android.view.View;

final class ActivityClickListener2 implements View.OnClickListener {

    final YCommonWidgetBaseActivity activity;

    ActivityClickListener2(YCommonWidgetBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onSecondaryAction();
    }
}
