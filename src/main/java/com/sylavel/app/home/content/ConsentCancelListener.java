package com.sylavel.app.home.content;

import android.content.DialogInterface;

final class ConsentCancelListener implements DialogInterface.OnCancelListener {
    final ConsentDialogState state;

    ConsentCancelListener(ConsentDialogState state) {
        this.state = state;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // A cancel also reports 'fail', so the page always gets an answer.
        state.activity.webView.loadUrl("javascript:sendToActionScript('ContentConsentResult', 'fail')");
    }
}
