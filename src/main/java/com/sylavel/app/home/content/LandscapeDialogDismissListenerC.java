/*
 * Button handler that closes the supplied ConfirmDialog when pressed. It has no other effect on
 * the landscape activity or on stored settings of any kind.
 */
package com.sylavel.app.home.content;

import android.view.View;

import com.sylavel.app.dialog.ConfirmDialog;

final class LandscapeDialogDismissListenerC implements View.OnClickListener {
    final LandscapeModeActivity activity;
    private final ConfirmDialog dialog;

    LandscapeDialogDismissListenerC(LandscapeModeActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
