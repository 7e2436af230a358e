/*
 * When the consent dialog is cancelled, reports 'fail' to the page's sendToActionScript handler,
 * the same result as Reject, and writes no consent preference.
 */
package com.sylavel.app.home.content;

import android.content.DialogInterface;

public final class ConsentCancelListener implements DialogInterface.OnCancelListener {
    final ConsentDialogState state;

    public ConsentCancelListener(ConsentDialogState state) {
        this.state = state;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        state.webView.loadUrl("javascript:sendToActionScript('ContentConsentResult', 'fail')");
    }
}
