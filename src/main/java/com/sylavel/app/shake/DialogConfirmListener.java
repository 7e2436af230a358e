/*
 * Confirm-button handler that dismisses the ConfirmDialog first and then has the detail activity
 * apply the selected content, so the dialog is gone before that work starts.
 */
package com.sylavel.app.shake;

import android.view.View;

import com.sylavel.app.dialog.ConfirmDialog;

final class DialogConfirmListener implements View.OnClickListener {
   final ContentDetailActivity activity;
   private final ConfirmDialog dialog;

   DialogConfirmListener(ContentDetailActivity activity, ConfirmDialog dialog) {
      this.activity = activity;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      this.dialog.dismiss();
      this.activity.applySelectedContent();
   }
}
