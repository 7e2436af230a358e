/*
 * OK button of a JavaScript confirm. It closes owner.confirmDialog and confirms the JsResult, so
 * the page's confirm() call returns true.
 */
package com.sylavel.app.home.content;

import android.view.View;
import android.webkit.JsResult;

final class JsConfirmOkListener implements View.OnClickListener {
    final ShakeWebChromeClient owner;
    private final JsResult result;

    JsConfirmOkListener(ShakeWebChromeClient owner, JsResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void onClick(View v) {
        owner.confirmDialog.dismiss();
        result.confirm();
    }
}
