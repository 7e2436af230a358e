/*
 * Shows a long toast with the consent popup message whenever the dialog it is registered on is
 * dismissed, using the web view's context, whatever the outcome was.
 */
package com.sylavel.app.home.content;

import android.content.DialogInterface;
import android.widget.Toast;

import com.sylavel.app.home.R;

final class ConsentDismissListener implements DialogInterface.OnDismissListener {
    final ConsentDialogState state;

    ConsentDismissListener(ConsentDialogState state) {
        this.state = state;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        Toast.makeText(state.webView.getContext(), R.string.content_popup_toast_msg, Toast.LENGTH_LONG).show();
    }
}
