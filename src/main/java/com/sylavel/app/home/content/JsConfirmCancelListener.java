/*
 * Cancel button of a JavaScript confirm. It closes owner.confirmDialog and cancels the JsResult,
 * so the page's confirm() call returns false.
 */
package com.sylavel.app.home.content;

import android.view.View;
import android.webkit.JsResult;

final class JsConfirmCancelListener implements View.OnClickListener {
    final ShakeWebChromeClient owner;
    private final JsResult result;

    JsConfirmCancelListener(ShakeWebChromeClient owner, JsResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void onClick(View v) {
        owner.confirmDialog.dismiss();
        result.cancel();
    }
}
