/*
 * Handles Reject on the consent dialog by reporting 'fail' to the page script and closing the
 * dialog.
 */
package com.sylavel.app.home.content;

import android.view.View;

import com.sylavel.app.dialog.ConfirmDialog;

public final class ConsentRejectListener implements View.OnClickListener {
    final ConsentDialogState state;
    private final ConfirmDialog dialog;

    public ConsentRejectListener(ConsentDialogState state, ConfirmDialog dialog) {
        this.state = state;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The page is told before dismiss(), and no preference is touched, so consent stored
        // earlier stays as it was.
        state.webView.loadUrl("javascript:sendToActionScript('ContentConsentResult', 'fail')");
        dialog.dismiss();
    }
}
