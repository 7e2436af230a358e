/*
 * OK button of a JavaScript alert. It closes the dialog held in owner.alertDialog, then confirms
 * the JsResult so the page's blocked alert() call returns.
 */
package com.sylavel.app.home.content;

import android.view.View;
import android.webkit.JsResult;

final class JsAlertOkListener implements View.OnClickListener {
    private final JsResult result;
    final ShakeWebChromeClient owner;

    JsAlertOkListener(ShakeWebChromeClient owner, JsResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void onClick(View v) {
        owner.alertDialog.dismiss();
        result.confirm();
    }
}
