/*
 * Builds the confirm dialogs behind the ids that DefaultHomeChecker shows, and attaches listeners
 * that reach back into this factory for its context and preferences. Id 5000 adds a checkbox whose
 * state is saved to preferences. Both ids get a positive button that opens app settings and a
 * negative button that only dismisses.
 */
package com.sylavel.app.home.defaulthome;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.sylavel.app.dialog.ConfirmDialog;
import com.sylavel.app.home.R;

public final class DefaultHomeDialogFactory {

   /**
    * Shared with DontAskCheckListener, which writes the checkbox state into it.
    */
   final SharedPreferences preferences;

   /**
    * PositiveClickListener casts this to Activity, so it must be an Activity.
    */
   final Context context;

   public DefaultHomeDialogFactory(Context context) {
      this.context = context;
      this.preferences = this.context.getSharedPreferences("MLauncher_Other", 0);
   }

   /**
    * Every id gets the same title and the same two buttons; only the message and the optional
    * checkbox differ. An unknown id yields a dialog with a title and buttons but no message set
    * here.
    */
   public final Dialog createDialog(int id) {
      final ConfirmDialog confirmDialog = new ConfirmDialog(context);
      confirmDialog.setDialogTitle(R.string.preference_default_home_dialog_title);
      switch (id) {
         case 5000:
            confirmDialog.setMessage(R.string.preference_default_home_dialog_message);
            // The checkbox starts unchecked and writes preferences only when toggled, so the
            // stored flag changes only through user action.
            CheckBox checkBox = new CheckBox(context);
            checkBox.setText(context.getString(R.string.preference_default_home_dialog_checkbox));
            checkBox.setOnCheckedChangeListener(new DontAskCheckListener(this));
            confirmDialog.setExtraView(checkBox);
            break;
         case 5001:
            confirmDialog.setMessage(R.string.preference_clear_shake_home_dialog_message);
            break;
         default:
            break;
      }

      confirmDialog.setPositiveButton(R.string.preference_default_home_dialog_positive,
              new PositiveClickListener(this, confirmDialog));
      confirmDialog.setNegativeButton(R.string.preference_default_home_dialog_negative,
              new NegativeClickListener(this, confirmDialog));
      return confirmDialog;
   }
}
