/*
 * Shows or hides the soft keyboard as the watched view gains or loses focus, and keeps the
 * activity's buttons in step. Gaining focus calls updateButtons with null. Losing focus asks the
 * input method to hide the keyboard, and the buttons are updated with the current configuration,
 * either at once or from KeyboardHideResultReceiver once the input method answers.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.ResultReceiver;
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
        if (hasFocus) {
            this.activity.updateButtons(null);
            inputMethodManager.showSoftInput(view, 0);
        }
        else if (!inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0, new KeyboardHideResultReceiver(this))) {
            this.activity.updateButtons(this.activity.getResources().getConfiguration());
        }
    }

    static class KeyboardHideResultReceiver extends ResultReceiver {

        final GeoFocusListener listener;

        KeyboardHideResultReceiver(GeoFocusListener geofocuslistener) {
            // With a null Handler, onReceiveResult is not posted to a Handler and runs on the
            // thread that delivers the result.
            super(null);
            listener = geofocuslistener;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            Configuration config = listener.activity.getResources()
                .getConfiguration();
            listener.activity.updateButtons(config);
        }
    }
}
