/*
 * Handles the positive button of a default-home dialog: it dismisses the dialog and then opens the
 * system app-details screen for the package last recorded by DefaultHomeChecker.
 */
package com.sylavel.app.home.defaulthome;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.sylavel.app.dialog.ConfirmDialog;

final class PositiveClickListener implements View.OnClickListener {
   final DefaultHomeDialogFactory owner;

   private final ConfirmDialog dialog;

   PositiveClickListener(DefaultHomeDialogFactory owner, ConfirmDialog dialog) {
      this.owner = owner;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      dialog.dismiss();

      Intent intent;
      // From API 9 the public APPLICATION_DETAILS_SETTINGS action takes a package: URI. Older
      // builds go to the settings app's InstalledAppDetails activity instead, with the package
      // passed under two extra keys.
      if (Build.VERSION.SDK_INT >= 9)
         intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package",
                 DefaultHomeChecker.getInstance().getDefaultPackage(), null));
      else {
         intent = new Intent("android.intent.action.VIEW");
         intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
         intent.putExtra("com.android.settings.ApplicationPkgName",
                 DefaultHomeChecker.getInstance().getDefaultPackage());
         intent.putExtra("pkg", DefaultHomeChecker.getInstance().getDefaultPackage());
      }
      ((Activity) owner.context).startActivityForResult(intent, 100);
   }
}
