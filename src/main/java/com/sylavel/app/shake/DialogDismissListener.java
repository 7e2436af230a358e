/*
 * Cancel-button handler for the ConfirmDialog that only dismisses the dialog and leaves the
 * activity untouched, the counterpart to DialogConfirmListener.
 */
package com.sylavel.app.shake;

import android.view.View;

import com.sylavel.app.dialog.ConfirmDialog;

final class DialogDismissListener implements View.OnClickListener {
   final ContentDetailActivity activity;
   private final ConfirmDialog dialog;

   DialogDismissListener(ContentDetailActivity activity, ConfirmDialog dialog) {
      this.activity = activity;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      this.dialog.dismiss();
   }
}
