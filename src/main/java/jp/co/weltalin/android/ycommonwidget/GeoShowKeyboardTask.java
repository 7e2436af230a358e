/*
 * Runnable that shows the soft keyboard for the given text field and then calls updateButtons with
 * null, the same steps GeoFocusListener takes when the field gains focus.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class GeoShowKeyboardTask implements Runnable {
    final YCommonWidgetSettingsGeoActivity activity;
    private final EditText input;

    GeoShowKeyboardTask(YCommonWidgetSettingsGeoActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public final void run() {
        ((InputMethodManager) this.activity.getSystemService("input_method")).showSoftInput(this.input, 0);
        this.activity.updateButtons(null);
    }
}
