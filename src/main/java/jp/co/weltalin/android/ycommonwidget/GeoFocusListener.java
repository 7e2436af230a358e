package jp.co.weltalin.android.ycommonwidget;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class GeoFocusListener implements View.OnFocusChangeListener {
    final YCommonWidgetSettingsGeoActivity activity;

    GeoFocusListener(YCommonWidgetSettingsGeoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        InputMethodManager inputMethodManager = (InputMethodManager) this.activity.getSystemService("input_method");
        // Gaining focus calls updateButtons(null) before showing the keyboard.
        if (hasFocus) {
            this.activity.updateButtons(null);
            inputMethodManager.showSoftInput(view, 0);
        }
        else if (!inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0, new YCommonWidgetSettingsGeoActivity$3$1(this))) {
            this.activity.updateButtons(this.activity.getResources().getConfiguration());
        }
    }
}
