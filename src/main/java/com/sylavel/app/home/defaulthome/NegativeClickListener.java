/*
 * Handles the negative button of a default-home dialog by dismissing that dialog and doing nothing
 * else.
 */
package com.sylavel.app.home.defaulthome;

import android.view.View;

import com.sylavel.app.dialog.ConfirmDialog;

final class NegativeClickListener implements View.OnClickListener {
   final DefaultHomeDialogFactory owner;

   private final ConfirmDialog dialog;

   NegativeClickListener(DefaultHomeDialogFactory owner, ConfirmDialog dialog) {
      this.owner = owner;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      // Leaves the preferred home and all stored preferences as they were.
      dialog.dismiss();
   }
}
