/*
 * Starts a new search from the text field when ENTER or DPAD_CENTER is released: the adapter is
 * cleared, paging is reset and a page is loaded. Only ENTER also hides the keyboard and consumes
 * the event. Key presses and other keys are never consumed.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

final class GeoKeyListener implements View.OnKeyListener {
    final YCommonWidgetSettingsGeoActivity activity;
    private final EditText input;

    GeoKeyListener(YCommonWidgetSettingsGeoActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Key up of ENTER or DPAD_CENTER
        if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
            SpannableStringBuilder text = (SpannableStringBuilder) this.input.getText();
            try {
                // URL-encoding serves only as an emptiness test, because any non-empty text
                // encodes to a non-empty string, so empty input does nothing.
                if (URLEncoder.encode(text.toString(), "utf-8").length() != 0) {
                    this.activity.adapter.clear();
                    this.activity.resetPaging();
                    this.activity.loadPage();
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        ((InputMethodManager) this.activity.getSystemService("input_method"))
                                .hideSoftInputFromWindow(view.getWindowToken(), 0);
                        // DPAD_CENTER falls through to false, which leaves the event to other
                        // handlers.
                        return true;
                    }
                }
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return false;
    }
}
