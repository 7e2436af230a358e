package jp.co.weltalin.android.ycommonwidget;

import android.view.View;

final class LeftButtonClickListener implements View.OnClickListener {
    final YCommonWidgetBaseActivity activity;

    LeftButtonClickListener(YCommonWidgetBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The clicked view is ignored; every click runs the static init().
        YCommonWidgetBaseActivity.init();
    }
}
