/*
 * Saves the checkbox state of the default-home dialog into the factory's preferences each time the
 * user toggles it.
 */
package com.sylavel.app.home.defaulthome;

import android.widget.CompoundButton;

final class DontAskCheckListener implements CompoundButton.OnCheckedChangeListener {
   final DefaultHomeDialogFactory owner;

   DontAskCheckListener(DefaultHomeDialogFactory owner) {
      this.owner = owner;
   }

   @Override
   public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      // commit writes synchronously on the calling thread. Unchecking stores false rather than
      // removing the key.
      this.owner.preferences.edit().putBoolean("pref_deault_home_dialog_checkbox", isChecked).commit();
   }
}
