/*
 * Click handler that dismisses the confirm dialog given to its constructor and does nothing else
 * with the click.
 */
package com.sylavel.app.shake;

import android.view.View;

import com.sylavel.app.dialog.ConfirmDialog;

final class DismissDialogListener implements View.OnClickListener {

    final ContentActivity activity;

    private final ConfirmDialog dialog;

    DismissDialogListener(ContentActivity a, ConfirmDialog d) {
        activity = a;
        dialog = d;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
